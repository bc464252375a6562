/*
 * Stand-in for the ad SDK's ad worker (load, show, destroy one ad position). Without a fill set by
 * a test (SceneAdSdk.setTestAdFill) a load fails with no fill. A shown ad is a plain view in the
 * container: tapping it is a click, tapping its close view (tag TAG_CLOSE) closes the ad.
 */
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class do_ {

    public static final String TAG_CLOSE = "scene_ad_close";

    public static class AdInfo {
        private final double ecpm;

        AdInfo(double ecpm) {
            this.ecpm = ecpm;
        }

        /** the ad's eCPM price */
        public double for__3() {
            return ecpm;
        }
    }

    private final Context context;
    private final SceneAdRequest request;
    private final AdWorkerParams params;
    private final IAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo adInfo;
    private View adView;

    public do_(Context context, SceneAdRequest request, AdWorkerParams params, IAdListener listener) {
        this.context = context;
        this.request = request;
        this.params = params;
        this.listener = listener;
    }

    /** load */
    public void const__2() {
        handler.post(() -> {
            if (SceneAdSdk.testAdSilent) return;
            Double fill = SceneAdSdk.testAdFill;
            if (fill == null) {
                event("ad_load_fail");
                listener.onAdFailed("无广告填充");
            } else {
                adInfo = new AdInfo(fill);
                listener.onAdLoaded();
            }
        });
    }

    /** show */
    public void do__16(Activity activity) {
        ViewGroup container = params == null ? null : params.getBannerContainer();
        if (adInfo == null || container == null) {
            listener.onAdShowFailed();
            return;
        }
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.parseColor("#3F51B5"));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        view.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTag(TAG_CLOSE);
        view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            event("ad_click");
            listener.onAdClicked();
        });
        close.setOnClickListener(v -> listener.onAdClosed());
        container.addView(view);
        adView = view;
        event("ad_show");
        listener.onAdShowed();
    }

    /** destroy */
    public void native__2() {
        handler.removeCallbacksAndMessages(null);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        adInfo = null;
    }

    /** the loaded ad's info, null before a load succeeds */
    public AdInfo boolean__2() {
        return adInfo;
    }

    public AdWorkerParams import__2() {
        return params;
    }

    private void event(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ad_position", request.getAdPosition());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SceneAdSdk.statistics(name, properties);
    }
}
