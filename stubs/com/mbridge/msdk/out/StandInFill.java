/*
 * Stand-in for the Mobvista (MBridge) ad network's answers. The default is a device with nothing
 * set up: no fill. Only a test's own call sets a fill, whether the user watches a video to its end,
 * and whether the user taps a full-screen ad.
 */
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

public class StandInFill {

    public static boolean fill;
    public static boolean watchToEnd;
    public static boolean click;
    static final Handler handler = new Handler(Looper.getMainLooper());

    public static void set(boolean fill, boolean watchToEnd, boolean click) {
        StandInFill.fill = fill;
        StandInFill.watchToEnd = watchToEnd;
        StandInFill.click = click;
    }

    /** SDK callbacks come on the main thread after the call that asked for them. */
    public static void post(Runnable task) {
        handler.post(task);
    }

    public static final String NO_FILL = "no fill";
}
