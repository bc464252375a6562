/*
 * Stand-in for Mobvista's ids of the ad unit a callback is about.
 */
package com.mbridge.msdk.out;

public class MBridgeIds {

    public MBridgeIds(String placementId, String unitId) {
    }
}
