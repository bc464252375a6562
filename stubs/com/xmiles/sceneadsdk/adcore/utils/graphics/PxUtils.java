/*
 * Stand-in for the ad SDK's dp/px helpers.
 */
package com.xmiles.sceneadsdk.adcore.utils.graphics;

import android.content.res.Resources;

public class PxUtils {

    public static int px2dip(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
