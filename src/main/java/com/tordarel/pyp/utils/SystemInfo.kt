package com.tordarel.pyp.utils

import android.os.Build

object SystemInfo {

    /**
     * MIUI lists every notification channel in the app's settings, so there the ad SDK's
     * keep-alive channel is removed again.
     */
    fun shouldDeleteChannel() = "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
}
