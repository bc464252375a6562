package com.tordarel.pyp.utils

import android.content.Context
import android.content.pm.PackageManager
import com.tordarel.app.BuildConfig
import com.tordarel.app.R

/**
 * The install channel, read once from the manifest's CHANNEL meta-data.
 */
object ChannelUtils {

    private var channel = ""
    private var marketChannels = emptyList<String>()

    fun init(context: Context) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A numeric value is stored as an Int in the meta-data bundle, so it is read as Any.
        channel = appInfo.metaData?.get("CHANNEL")?.toString() ?: ""
        marketChannels = context.resources.getStringArray(R.array.market_channels).toList()
    }

    @JvmStatic
    fun getChannel() = channel

    fun isDebug() = BuildConfig.DEBUG_ENABLED

    fun isMarketChannel() = channel in marketChannels
}
