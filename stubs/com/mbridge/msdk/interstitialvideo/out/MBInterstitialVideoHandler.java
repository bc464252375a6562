/*
 * Stand-in for Mobvista's interstitial video handler, answering from StandInFill like the reward
 * video handler.
 */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.StandInFill;

public class MBInterstitialVideoHandler {

    private final MBridgeIds ids;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        boolean fill = StandInFill.fill;
        StandInFill.post(() -> {
            if (listener == null) return;
            if (fill) {
                ready = true;
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            } else {
                listener.onVideoLoadFail(ids, StandInFill.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Plays nothing and fires the callbacks at once within this call; the real handler opens a
     * full-screen video and calls back as the user acts.
     */
    public void show() {
        ready = false;
        listener.onAdShow(ids);
        if (StandInFill.click) listener.onVideoAdClicked(ids);
        if (StandInFill.watchToEnd) listener.onVideoComplete(ids);
        RewardInfo rewardInfo = new RewardInfo(StandInFill.watchToEnd);
        listener.onAdCloseWithIVReward(ids, rewardInfo);
        listener.onAdClose(ids, rewardInfo);
    }
}
