/*
 * Stand-in for the ad SDK's callback that hands over the device uuid it keeps.
 */
package com.xmiles.sceneadsdk.adcore.core;

public interface UuidCallback {
    void onResult(int resultType, String uuid);
}
