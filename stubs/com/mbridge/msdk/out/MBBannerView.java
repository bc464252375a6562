/*
 * Stand-in for Mobvista's banner view. A load answers from StandInFill and, with a refresh time,
 * loads again after it; the impression is logged when the view is attached, a tap is a click and
 * the close view closes the banner.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MBBannerView extends FrameLayout {

    private MBridgeIds ids;
    private BannerAdListener listener;
    private int refreshSeconds;
    private final Runnable refresh = this::load;

    public MBBannerView(Context context) {
        super(context);
        // Draws a fixed orange label in place of a network creative, which the real banner
        // downloads and renders.
        setBackgroundColor(Color.parseColor("#FF9800"));
        TextView label = new TextView(context);
        label.setText("Mobvista 广告");
        addView(label, new LayoutParams(-2, -2, Gravity.CENTER));
        setOnClickListener(v -> {
            if (listener != null) listener.onClick(ids);
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRefreshTime(int seconds) {
        refreshSeconds = seconds;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        if (!allow) return;
        TextView close = new TextView(getContext());
        close.setText("关闭");
        close.setTag("close");
        close.setOnClickListener(v -> {
            if (listener != null) listener.onCloseBanner(ids);
        });
        addView(close, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        boolean fill = StandInFill.fill;
        StandInFill.post(() -> {
            if (listener == null) return;
            if (fill) listener.onLoadSuccessed(ids);
            else listener.onLoadFailed(ids, StandInFill.NO_FILL);
        });
        if (refreshSeconds > 0) {
            StandInFill.handler.postDelayed(refresh, refreshSeconds * 1000L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) listener.onLogImpression(ids);
    }

    public void release() {
        StandInFill.handler.removeCallbacks(refresh);
        listener = null;
    }
}
