/*
 * Stand-in for UMeng share's platform keys.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String fileProvider;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
        fileProvider = authority;
    }
}
