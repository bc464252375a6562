/*
 * Stand-in for UMeng share's platform keys; the stand-in talks to no WeChat server, so it keeps none.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
