package com.tordarel.pyp.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object BackgroundStartCheck {

    /**
     * From Android 10 an app in the background may start an activity only with the
     * draw-over-other-apps permission.
     */
    @JvmStatic
    fun isRestricted(context: Context) =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)
}
