/*
 * Stand-in for Mobvista's splash handler. preLoad answers from StandInFill; show puts a view in
 * the container, ticks each second of its countdown and dismisses itself at the end. A tap on the
 * view is a click.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class MBSplashHandler {

    private final Activity activity;
    private final MBridgeIds ids;
    private final int countdownSeconds;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;

    /**
     * canSkip is ignored, so this stub's splash has no skip control, while the SDK offers one when
     * it is true.
     */
    public MBSplashHandler(Activity activity, String placementId, String unitId, boolean canSkip, int countdownSeconds) {
        this.activity = activity;
        this.ids = new MBridgeIds(placementId, unitId);
        this.countdownSeconds = countdownSeconds;
    }

    /**
     * The SDK fails a preLoad that runs past this timeout; this stub ignores it and answers on a
     * later main-thread turn.
     */
    public void setLoadTimeOut(long seconds) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        boolean fill = StandInFill.fill;
        StandInFill.post(() -> {
            if (loadListener == null) return;
            ready = fill;
            if (fill) loadListener.onLoadSuccessed(ids, 1);
            else loadListener.onLoadFailed(ids, StandInFill.NO_FILL, 1);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(ViewGroup container) {
        ready = false;
        TextView view = new TextView(activity);
        view.setText("Mobvista 开屏");
        view.setBackgroundColor(Color.parseColor("#009688"));
        view.setOnClickListener(v -> showListener.onAdClicked(ids));
        container.addView(view);
        showListener.onShowSuccessed(ids);
        for (int second = 1; second <= countdownSeconds; second++) {
            long left = (countdownSeconds - second) * 1000L;
            StandInFill.handler.postDelayed(() -> {
                if (showListener == null) return;
                showListener.onAdTick(ids, left);
                if (left == 0) showListener.onDismiss(ids, 2);
            }, second * 1000L);
        }
    }

    public void onDestroy() {
        showListener = null;
        loadListener = null;
    }
}
