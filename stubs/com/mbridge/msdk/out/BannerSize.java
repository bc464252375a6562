/*
 * Stand-in for Mobvista's banner size; the stand-in banner takes the size of its layout params.
 */
package com.mbridge.msdk.out;

public class BannerSize {

    public BannerSize(int type, int width, int height) {
    }
}
