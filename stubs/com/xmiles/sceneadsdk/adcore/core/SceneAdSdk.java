/*
 * Stand-in for the ad SDK's entry point (com.xmiles.sceneadsdk): only the members the app calls.
 * It answers as a device with nothing set up would: no ad fill, no logout, no shumeng id. Only a
 * test's own call (setTestAdFill, setTestAdSilent) gives the ad workers a fill or no answer.
 */
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.xmiles.sceneadsdk.adcore.logout.ILogoutHint;
import com.xmiles.sceneadsdk.statistics.IThirdPartyStatistics;

import net.keep.NotificationConfig;

import org.json.JSONObject;

import java.util.UUID;

public class SceneAdSdk {

    /** Told once the SDK has started. */
    public interface do_ {
        void do__4();
    }

    /** The SDK's lock-screen page, which the stand-in does not have. */
    public static class LockScreen {
        public void setEnable(boolean enable) {
        }
    }

    public static class MdidInfo {
        public final String cdid;

        MdidInfo(String cdid) {
            this.cdid = cdid;
        }
    }

    static Double testAdFill;
    static boolean testAdSilent;

    private static Application application;
    private static SceneAdParams params;
    private static IThirdPartyStatistics statistics;
    private static final LockScreen lockScreen = new LockScreen();

    /** A test's own call: ad workers load an ad with this eCPM (null: no fill, the default). */
    public static void setTestAdFill(Double ecpm) {
        testAdFill = ecpm;
    }

    /** A test's own call: ad workers never answer a load. */
    public static void setTestAdSilent(boolean silent) {
        testAdSilent = silent;
    }

    /** Sets up the keep-alive notification channel the config names. */
    public static void applicationAttach(Application app, NotificationConfig config) {
        application = app;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(config.getChannelId(), config.getTitle(),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static void preInit(Context context, SceneAdParams sceneAdParams) {
        params = sceneAdParams;
    }

    /** Starts the SDK: hands the device's uuid to the app and tells the start listener. */
    public static void init(Application app, SceneAdParams sceneAdParams) {
        application = app;
        params = sceneAdParams;
        if (params.uuidCallback != null) {
            params.uuidCallback.onResult(1, deviceUuid());
        }
        if (params.startListener != null) {
            params.startListener.do__4();
        }
    }

    public static LockScreen lockScreen() {
        return lockScreen;
    }

    /** The channel of the SDK's own activity pages, which the stand-in does not have. */
    public static void updateActivityChannel(String channel) {
    }

    public static boolean isDebug() {
        return params != null && params.debug;
    }

    public static MdidInfo getMdidInfo() {
        return new MdidInfo("");
    }

    /** Nothing to preload without a fill. */
    public static void preLoadAd() {
    }

    /** True once the user has logged their account out through openLogoutPage. */
    public static boolean checkUserLogoutOffline() {
        return preferences() != null && preferences().getBoolean("logged_out", false);
    }

    /** A logged-out account may not go on playing. */
    public static void checkUserLogout(Activity activity) {
        if (checkUserLogoutOffline()) {
            activity.finish();
        }
    }

    /** The account logout, after the app's hint has been confirmed. */
    public static void openLogoutPage(Activity activity) {
        Runnable logout = () -> preferences().edit().putBoolean("logged_out", true).apply();
        try {
            if (params != null && params.logoutHintClass != null) {
                ((ILogoutHint) params.logoutHintClass.newInstance()).show(activity, logout);
                return;
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        logout.run();
    }

    /** The SDK's own events, handed to the statistics class the app gave. */
    public static void statistics(String eventName, JSONObject properties) {
        try {
            if (statistics == null && params != null && params.statisticsClass != null) {
                statistics = (IThirdPartyStatistics) params.statisticsClass.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        if (statistics != null) {
            statistics.doStatistics(eventName, properties);
        }
    }

    public static String deviceUuid() {
        SharedPreferences sp = preferences();
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    private static SharedPreferences preferences() {
        return application == null ? null : application.getSharedPreferences("scene_ad_sdk", Context.MODE_PRIVATE);
    }
}
