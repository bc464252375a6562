/*
 * Stand-in for the ad SDK's loader base: one ad source of a position. The SDK's part is load(),
 * show(activity) and destroy(); a failed load hands on to the next loader of the chain, or tells the
 * listener when none is left. Failures are recorded with the SDK's statistics.
 */
package com.xmiles.sceneadsdk.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdLoader {

    protected static final String AD_LOG_TAG = "xmscenesdk";

    protected final Context context;
    protected final Activity activity;
    protected final AdSource adSource;
    protected final PositionConfigBean.PositionConfigItem positionConfigItem;
    protected final IAdListener adListener;
    protected final AdWorkerParams params;
    protected final String sceneAdId;
    protected final AdSourceType adType;
    protected NativeAd<?> nativeAdData;
    /** Whether the current creative's click and show were reported; a loader clears them for a new one. */
    protected boolean mIsClick;
    protected boolean mIsNotifyShowEvent;
    private AdLoader nextLoader;

    public AdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                    IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.adSource = adSource;
        this.positionConfigItem = positionConfigItem;
        this.adListener = adListener;
        this.params = params;
        this.sceneAdId = sceneAdId;
        this.adType = getAdSourceType();
    }

    public void setNextLoader(AdLoader nextLoader) {
        this.nextLoader = nextLoader;
    }

    public void load() {
        loadAfterInit();
    }

    public void show(Activity activity) {
        doShow(activity);
    }

    public void destroy() {
    }

    protected abstract void loadAfterInit();

    protected abstract void doShow(Activity activity);

    protected AdSourceType getAdSourceType() {
        return null;
    }

    protected boolean isVideo() {
        return false;
    }

    public boolean isSupportCache() {
        return true;
    }

    public boolean isSupportPreLoad() {
        return true;
    }

    protected void loadNext() {
        if (nextLoader != null) {
            nextLoader.load();
        } else if (adListener != null) {
            adListener.onAdFailed("广告位 " + sceneAdId + " 没有可用的广告源");
        }
    }

    protected void loadFailStat(String message) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("scene_ad_id", sceneAdId);
            properties.put("ad_source", adSource == null ? "" : adSource.getSourceType());
            properties.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SceneAdSdk.statistics("ad_load_fail", properties);
    }

    /** The stand-in sets no load timeout, so there is nothing to reset. */
    protected void resetLoadAdTimeOutHandler() {
    }

    protected void notifyShowFailed(int code, String message) {
        if (adListener != null) {
            adListener.onAdShowFailed();
        }
    }

    protected String makeRewardCallbackUserid() {
        return SceneAdSdk.deviceUuid();
    }

    protected String makeRewardCallbackExtraData() {
        return "{\"sceneAdId\":\"" + sceneAdId + "\"}";
    }

    /** Puts the loaded native ad into the container. */
    protected void renderNativeView() {
        ViewGroup container = params == null ? null : params.getBannerContainer();
        if (nativeAdData == null || container == null) {
            notifyShowFailed(-1, "no native ad or container");
            return;
        }
        container.removeAllViews();
        container.addView(nativeAdData.createView(context));
        if (adListener != null) {
            adListener.onAdShowed();
        }
    }
}
