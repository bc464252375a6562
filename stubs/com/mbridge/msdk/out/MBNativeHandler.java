/*
 * Stand-in for Mobvista's native ad handler. Load answers from StandInFill with one campaign; a
 * registered view logs its impression and reports taps as clicks.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MBNativeHandler {

    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        boolean fill = StandInFill.fill;
        StandInFill.post(() -> {
            if (listener == null) return;
            if (fill) {
                // A fill always yields exactly one campaign, named after the unit id and with an
                // empty image URL, where the SDK returns campaigns carrying real creatives.
                listener.onAdLoaded(Collections.singletonList(
                        new Campaign("Mobvista " + properties.get("unit_id"), "")), 0);
            } else {
                listener.onAdLoadError(StandInFill.NO_FILL);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(campaign);
        });
        if (listener != null) listener.onLoggingImpression(0);
    }

    public void release() {
        listener = null;
    }
}
