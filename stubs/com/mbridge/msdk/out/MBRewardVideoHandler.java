/*
 * Stand-in for Mobvista's reward video handler. Load answers from StandInFill; show plays the
 * video as StandInFill says the user does (tap, watch to the end or skip) and closes it.
 */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {

    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void playVideoMute(int muteMode) {
    }

    public void setRewardPlus(boolean rewardPlus) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public void show(String userId, String extraData) {
        if (listener == null) return;
        if (!ready) {
            listener.onShowFail(ids, "ad not ready");
            return;
        }
        ready = false;
        listener.onAdShow(ids);
        if (StandInFill.click) listener.onVideoAdClicked(ids);
        if (StandInFill.watchToEnd) listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(StandInFill.watchToEnd));
    }
}
