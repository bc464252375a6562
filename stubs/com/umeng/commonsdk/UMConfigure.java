/*
 * Stand-in for UMeng's SDK set-up (com.umeng.umsdk:common). The real SDK's obfuscated bytecode
 * fails the JVM verifier once Robolectric instruments it, so the app's start could not run with it.
 * The stand-in keeps the set-up and logs what UMeng would report.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    static final String TAG = "UMeng";
    private static boolean logEnabled;
    private static boolean initialised;

    public static void preInit(Context context, String appKey, String channel) {
        log("preInit " + appKey + " channel " + channel);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialised = true;
        log("init " + appKey + " channel " + channel);
    }

    public static boolean isInit() {
        return initialised;
    }

    public static void log(String message) {
        if (logEnabled) Log.i(TAG, message);
    }
}
