/*
 * Uses the system display metrics, so no Context is needed.
 */
package com.tordarel.pyp.utils

import android.content.res.Resources

object DimensionUtils {

    /**
     * Adding 0.5 rounds to the nearest pixel: 10dp at a density of 2.75 gives 27.5 + 0.5, which is
     * 28.
     */
    fun dp(value: Float) = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun screenWidth() = Resources.getSystem().displayMetrics.widthPixels
}
