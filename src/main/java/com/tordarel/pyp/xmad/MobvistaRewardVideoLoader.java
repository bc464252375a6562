/*
 * Loads and plays an MBridge SDK rewarded video and turns its callbacks into the shared listener's
 * load, show, reward, skip and close events. loadAfterInit configures the handler and its listener
 * before loading. doShow plays through that handler with a user id and extra data from the base
 * loader, and destroy detaches the listener. Loading has two stages: the first success only resets
 * the load timeout, the video load success reports the ad as loaded, and a video load failure
 * hands off to the next source.
 */
package com.tordarel.pyp.xmad;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.BaseThirdPartyLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.net.URLEncoder;

/**
 * <h2>Mobvista激励视频</h2>
 */

public class MobvistaRewardVideoLoader extends BaseThirdPartyLoader {

	public MobvistaRewardVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
		super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
	}

	@Override
	protected AdSourceType getAdSourceType() {
		return AdSourceType.REWARD_VIDEO;
	}

	@Override
	protected void loadAfterInit() {

		LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 : " + adType);

		rewardVideoHandler = new MBRewardVideoHandler(context, portionId, portionId2);
		rewardVideoHandler.playVideoMute(2);
		rewardVideoHandler.setRewardPlus(true);


		rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {

			@Override
			public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
				if (adListener != null) {
					// The close result decides the outcome. A completed view grants the reward and
					// then reports reward finish; otherwise the video counts as skipped. Either
					// way, the close itself is reported last.
					if (rewardInfo.isCompleteView()) {
						// 播放完成
						LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onStimulateSuccess");
						LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onRewardFinish");
						adListener.onStimulateSuccess();
						adListener.onRewardFinish();
					} else {
						// 跳过视频广告
						LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onSkippedVideo");
						adListener.onSkippedVideo();
					}
					LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onAdClose");
					adListener.onAdClosed();
				} else {
					LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onAdClose");
				}
			}

			@Override
			public void onShowFail(MBridgeIds mBridgeIds, String s) {
				// Reports show failures with code -1 and the SDK's message.
				notifyShowFailed(-1, s);
			}

			@Override
			public void onVideoAdClicked(MBridgeIds mBridgeIds) {
				LogUtils.logi(null, "MobvistaLoader1 onVideoAdClicked");
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onVideoComplete(MBridgeIds mBridgeIds) {
				LogUtils.logi(null, "MobvistaLoader1 onVideoComplete");
				if (adListener != null) {
					// Only marks the video as finished. The reward itself is granted in onAdClose.
					adListener.onVideoFinish();
				}
			}

			@Override
			public void onLoadSuccess(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onLoadSuccess ");
				resetLoadAdTimeOutHandler();
			}

			@Override
			public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onVideoLoadSuccess");
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onVideoLoadFail: " + s);
				loadNext();
				loadFailStat(s);
			}

			@Override
			public void onAdShow(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader1 onAdShow");
				if (adListener != null) {
					adListener.onAdShowed();
				}
			}

			@Override
			public void onEndcardShow(MBridgeIds mBridgeIds) {

			}
		});

		rewardVideoHandler.load();
	}


	@Override
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected void doShow(final Activity activity) {
		if (rewardVideoHandler != null) {
			// The extra data is URL-encoded before it is handed to the SDK together with the user
			// id. With no handler, nothing is shown.
			rewardVideoHandler.show(makeRewardCallbackUserid(), URLEncoder.encode(makeRewardCallbackExtraData()));
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (rewardVideoHandler != null) {
			// Removing the listener keeps any late SDK callback from reaching the ad listener
			// after destroy. The handler itself is not released here.
			rewardVideoHandler.setRewardVideoListener(null);
		}
	}

	private MBRewardVideoHandler rewardVideoHandler;
}
