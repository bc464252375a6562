/*
 * Stand-in for the ad SDK's kinds of downloaded ad apps.
 */
package com.xmiles.sceneadsdk.gdtcore.apk;

public class GdtApkType {
    public enum Type {
        INSTALL, ACTIVATE
    }
}
