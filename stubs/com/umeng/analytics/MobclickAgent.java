/*
 * Stand-in for UMeng's page statistics (see UMConfigure's stand-in for why): it logs each page
 * session once UMeng is set up.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onResume(Context context) {
        if (UMConfigure.isInit()) UMConfigure.log("page start " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (UMConfigure.isInit()) UMConfigure.log("page end " + context.getClass().getSimpleName());
    }

    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
        UMConfigure.log("catch uncaught exceptions " + catchExceptions);
    }
}
