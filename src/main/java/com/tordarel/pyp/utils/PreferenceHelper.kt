/*
 * Every read and write goes to the private "app_preferences" file through AppContext.instance.
 * Writes use apply, so a read in the same process sees them at once while the disk write happens
 * in the background.
 */
package com.tordarel.pyp.utils

import android.content.Context
import android.content.SharedPreferences
import com.tordarel.app.AppContext

/**
 * The app's one SharedPreferences file. Java code reaches the same store through spCache.
 */
object PreferenceHelper {

    @JvmField
    val spCache = this

    private val sp: SharedPreferences
        get() = AppContext.instance.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @JvmOverloads
    fun getString(key: String, defValue: String = ""): String = sp.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false) = sp.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    @JvmOverloads
    fun getInt(key: String, defValue: Int = 0) = sp.getInt(key, defValue)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmOverloads
    fun getLong(key: String, defValue: Long = 0L) = sp.getLong(key, defValue)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * The channel the server first saw this device on (setDeviceInfo).
     */
    fun setOriginalChannel(channel: String) = putString("original_channel", channel)
}
