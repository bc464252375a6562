/*
 * Stand-in for the ad SDK's install-prompt listener.
 */
package com.xmiles.sceneadsdk.gdtcore.apk;

public interface do_ {
    /** the user installed or opened the app */
    void if__3(GdtApkType.Type type);

    /** the prompt was dismissed or there was nothing to prompt for */
    void do__4(GdtApkType.Type type);
}
