/*
 * Stand-in for Mobvista's frame of native campaigns.
 */
package com.mbridge.msdk.out;

public class Frame {
}
