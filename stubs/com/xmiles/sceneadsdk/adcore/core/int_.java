/*
 * Stand-in for the ad SDK's request-header provider interface.
 */
package com.xmiles.sceneadsdk.adcore.core;

import org.json.JSONObject;

public interface int_ {
    JSONObject do__4();
}
