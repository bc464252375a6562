/*
 * Stand-in for UMeng share's WeChat sign-in and sharing. It answers as a device with nothing set up
 * would: WeChat is not installed. Only a test's own call (setTestWechat) installs WeChat with a
 * signed-in profile, or with a user who cancels (profile and error null) or an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI instance = new UMShareAPI();
    private static boolean wechatInstalled;
    private static Map<String, String> wechatProfile;
    private static Throwable wechatError;
    private static SHARE_MEDIA lastSharedPlatform;
    private static UMImage lastSharedImage;

    public static void setTestWechat(boolean installed, Map<String, String> profile, Throwable error) {
        wechatInstalled = installed;
        wechatProfile = profile;
        wechatError = error;
        lastSharedPlatform = null;
        lastSharedImage = null;
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return wechatInstalled;
    }

    /** Signs in to WeChat and hands over the user's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!wechatInstalled) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("没有安装应用"));
        } else if (wechatProfile != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, wechatProfile);
        } else if (wechatError != null) {
            listener.onError(platform, ACTION_GET_PROFILE, wechatError);
        } else {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        }
    }

    /** The stand-in keeps no sign-in between calls, so there is nothing to clear. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** What the last share sent, null when nothing went out. */
    public static SHARE_MEDIA getLastSharedPlatform() {
        return lastSharedPlatform;
    }

    public static UMImage getLastSharedImage() {
        return lastSharedImage;
    }

    static void share(SHARE_MEDIA platform, UMImage image) {
        if (wechatInstalled) {
            lastSharedPlatform = platform;
            lastSharedImage = image;
        }
    }
}
