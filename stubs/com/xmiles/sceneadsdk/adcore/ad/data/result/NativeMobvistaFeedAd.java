/*
 * Stand-in for the ad SDK's wrapper of a Mobvista native campaign: a view with the campaign's name,
 * registered with the handler for impressions and clicks.
 */
package com.xmiles.sceneadsdk.adcore.ad.data.result;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBNativeHandler;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

import java.util.Collections;
import java.util.List;

public class NativeMobvistaFeedAd extends NativeAd<Campaign> {

    private final Campaign campaign;
    private final MBNativeHandler handler;
    private Activity activity;

    public NativeMobvistaFeedAd(ViewGroup container, Campaign campaign, MBNativeHandler handler, IAdListener listener) {
        this.campaign = campaign;
        this.handler = handler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<String> getImageUrlList() {
        return Collections.singletonList(campaign.getImageUrl());
    }

    @Override
    public View createView(Context context) {
        TextView view = new TextView(activity != null ? activity : context);
        view.setText(campaign.getAppName());
        handler.registerView(view, campaign);
        return view;
    }
}
