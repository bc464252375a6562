/*
 * Stand-in for the ad SDK's logger.
 */
package com.xmiles.sceneadsdk.base.utils.log;

import android.util.Log;

public class LogUtils {

    public static void logi(String tag, String msg) {
        Log.i(tag == null ? "xmscenesdk" : tag, msg);
    }
}
