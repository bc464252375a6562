package com.tordarel.pyp.utils

import android.app.Activity
import android.os.Build

object NotchHelper {

    /**
     * Height of the display cutout at the top, 0 without one or before API 28.
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        return activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }
}
