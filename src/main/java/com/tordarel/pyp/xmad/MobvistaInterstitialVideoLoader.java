/*
 * Loads and shows an MBridge SDK interstitial video and maps its callbacks onto the shared ad
 * listener. loadAfterInit creates the handler, registers one listener and starts loading. doShow
 * uses the same handler and plays only when the handler reports ready. Loading reports in two
 * stages: the first success only resets the load timeout, the ad counts as loaded once the video
 * itself has loaded, and a video load failure hands off to the next source.
 */
package com.tordarel.pyp.xmad;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.BaseThirdPartyLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

public class MobvistaInterstitialVideoLoader extends BaseThirdPartyLoader {

	public MobvistaInterstitialVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
		super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
	}

	@Override
	protected AdSourceType getAdSourceType() {
		return AdSourceType.INTERACTION;
	}

	@Override
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected void loadAfterInit() {
		interstitialHandler = new MBInterstitialVideoHandler(context, portionId, portionId2);
		interstitialHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
			@Override
			public void onLoadSuccess(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onLoadSuccess: ");
				// First stage of loading: stops the load timeout from firing before the video
				// callback arrives, but does not yet report the ad as loaded.
				resetLoadAdTimeOutHandler();
			}

			@Override
			public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoLoadSuccess: ");
				if(adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoLoadFail: " + s);
				// Moves on to the next source before recording the failure message.
				loadNext();
				loadFailStat(s);
			}

			@Override
			public void onAdShow(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onAdShow");
				if(adListener != null) {
					adListener.onAdShowed();
				}
			}

			@Override
			public void onEndcardShow(MBridgeIds mBridgeIds) {

			}

			@Override
			public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onAdClose");
				if(adListener != null) {
					// Reports reward finish before the close, so listeners see the reward end
					// first.
					adListener.onRewardFinish();
					adListener.onAdClosed();
				}
			}

			@Override
			public void onShowFail(MBridgeIds mBridgeIds, String s) {
				// Show failures carry a fixed code of -1 together with the SDK's message.
				notifyShowFailed(-1, s);
			}

			@Override
			public void onVideoAdClicked(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoAdClicked");
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onVideoComplete(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onVideoComplete");
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onStimulateSuccess");
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onRewardFinish");
				// A completed video is reported as finished, then as a granted reward, then as
				// reward finish, in that order.
				if (adListener != null) {
					adListener.onVideoFinish();
					adListener.onStimulateSuccess();
					adListener.onRewardFinish();
				}
			}

			@Override
			public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
				// Only logs the reward info. No listener call is made here.
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 onAdCloseWithIVReward " + rewardInfo.isCompleteView() + ", " + rewardInfo.getRewardAlertStatus());
			}
		});
		interstitialHandler.load();
	}

	@Override
	protected void doShow(Activity activity) {
		LogUtils.logi(AD_LOG_TAG, "MobvistaLoader5 doShow");
		// Does nothing when the handler was never created or is not ready, so an early call shows
		// nothing and reports nothing.
		if(interstitialHandler != null && interstitialHandler.isReady()) {
			interstitialHandler.show();
		}
	}

	private MBInterstitialVideoHandler interstitialHandler;
}
