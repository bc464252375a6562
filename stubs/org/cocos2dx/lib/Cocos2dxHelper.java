/*
 * Stand-in for the Cocos engine's helper. The stand-in engine has no GL thread: work meant for it
 * runs at once on the calling thread.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
