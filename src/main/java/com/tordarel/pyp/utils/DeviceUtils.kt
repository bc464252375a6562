/*
 * Device and app details, all read through AppContext.instance, which must be set before any call.
 * Most string getters return "" instead of null. getPhoneId builds a stable id from the Android
 * id, falling back to a stored random one.
 */
package com.tordarel.pyp.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import com.tordarel.app.AppContext
import java.util.Locale
import java.util.UUID

object DeviceUtils {

    private val context: Context get() = AppContext.instance

    /**
     * The Android id, or a random id made once and kept under "phoneId" where there is none.
     */
    fun getPhoneId(): String {
        val androidId = getDeviceId()
        // When the Android id is present it wins, and nothing is stored.
        if (androidId.isNotEmpty()) return androidId
        var phoneId = PreferenceHelper.getString("phoneId")
        if (phoneId.isEmpty()) {
            // A random UUID without its hyphens gives 32 hex characters.
            phoneId = UUID.randomUUID().toString().replace("-", "")
            // The value is stored, so later calls on a device without an Android id return the
            // same value.
            PreferenceHelper.putString("phoneId", phoneId)
        }
        return phoneId
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode() = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /**
     * A null versionName becomes "".
     */
    fun getVersionName(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getLanguage(): String = Locale.getDefault().language

    /**
     * Empty without the phone-state permission or on devices that no longer hand it out.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    @Suppress("DEPRECATION")
    fun getImei(): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Returns the density as text, for example "440".
     */
    fun getDpi() = context.resources.displayMetrics.densityDpi.toString()

    fun getOsVersion(): String = Build.VERSION.RELEASE

    fun getPhoneModel(): String = Build.MODEL

    fun getBrand(): String = Build.BRAND

    @Suppress("DEPRECATION")
    fun hideVirtualButton(activity: Activity) {
        // With sticky immersive mode, a swipe shows the navigation bar for a moment and it then
        // hides again by itself.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }
}
