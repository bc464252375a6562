/*
 * Stand-in for the ad SDK's ad kinds.
 */
package com.xmiles.sceneadsdk.adcore.global;

public enum AdSourceType {
    BANNER, INTERACTION, FEED, REWARD_VIDEO, SPLASH
}
