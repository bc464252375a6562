/*
 * Stand-in for the Cocos engine's utilities. The stand-in engine has no GL view whose navigation
 * bar it would hide; the shell hides its own (DeviceUtils.hideVirtualButton).
 */
package org.cocos2dx.lib;

public class Utils {

    public static void hideVirtualButton() {
    }
}
