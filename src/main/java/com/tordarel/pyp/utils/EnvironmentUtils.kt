package com.tordarel.pyp.utils

import com.tordarel.app.BuildConfig

/**
 * Debug switches: test mode (test ad ids, short banner intervals) and fast check (1-minute
 * background rule). Both are off in a release build.
 */
object EnvironmentUtils {

    @JvmStatic
    fun isTestMode() = BuildConfig.DEBUG_ENABLED

    @JvmStatic
    fun isFastCheckEnabled() = BuildConfig.DEBUG_ENABLED
}
