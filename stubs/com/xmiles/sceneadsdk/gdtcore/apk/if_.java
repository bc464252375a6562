/*
 * Stand-in for the ad SDK's prompt to install ad apps downloaded but not installed. A device with
 * nothing set up has none, so the listener hears at once that there is nothing to do.
 */
package com.xmiles.sceneadsdk.gdtcore.apk;

public class if_ {

    public static void do__4(do_ listener) {
        listener.do__4(GdtApkType.Type.INSTALL);
    }
}
