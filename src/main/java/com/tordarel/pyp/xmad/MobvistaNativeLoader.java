/*
 * Requests a single MBridge SDK native campaign and wraps it in a feed ad object bound to the
 * banner container. loadAfterInit builds the request properties, creates the handler and loads.
 * The load callback stores the first campaign in nativeAdData, which isVideo and doShow read
 * afterwards. An empty result or an error hands off to the next source, and destroy releases the
 * handler.
 */
package com.tordarel.pyp.xmad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.NativeMobvistaFeedAd;
import com.xmiles.sceneadsdk.adcore.ad.loader.BaseThirdPartyLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * <h2>Mobvista 信息流</h2>
 *
 */
public class MobvistaNativeLoader extends BaseThirdPartyLoader {

	public MobvistaNativeLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
		super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
	}

	@Override
	protected void loadAfterInit() {

		// Starts from the SDK's default properties for these ids and asks for exactly one ad.
		Map<String, Object> properties = MBNativeHandler.getNativeProperties(portionId, portionId2);
		properties.put("ad_num", 1);

		// Uses the container's width in pixels. It falls back to the screen width when there is no
		// container or the container has not been measured yet (width 0).
		int nativeVideoWidth = 0;
		if (params != null && params.getBannerContainer() != null) {
			nativeVideoWidth = params.getBannerContainer().getWidth();
		}
		properties.put("native_video_width", nativeVideoWidth == 0 ? ScreenUtils.getScreenWidth() : nativeVideoWidth);


		properties.put("videoSupport", true);

		nativeHandler = new MBNativeHandler(properties, context);
		nativeHandler.setAdListener(new NativeListener.NativeAdListener() {

			@Override
			public void onAdLoaded(List<Campaign> list, int i) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdLoaded");
				// A null or empty list moves to the next source without recording a failure stat.
				if (list == null || list.size() <= 0) {
					loadNext();
					return;
				}
				// Only the first campaign is used. The wrapper also keeps the handler and the
				// listener.
				Campaign campaign = list.get(0);
				nativeAdData = new NativeMobvistaFeedAd(params != null ? params.getBannerContainer() : null, campaign,
						nativeHandler, adListener);
				if(adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onAdLoadError(String s) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdLoadError : " + s);
				// Records the failure before handing off to the next source.
				loadFailStat(s);
				loadNext();
			}

			@Override
			public void onAdClick(Campaign campaign) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdClick : ");
				if(adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onAdFramesLoaded(List<Frame> list) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onAdFramesLoaded : ");
			}

			@Override
			public void onLoggingImpression(int i) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader2 onLoggingImpression : ");
			}
		});
		nativeHandler.load();
	}

	@Override
	protected boolean isVideo() {
		// True only when the loaded ad has an image list that is empty or starts with an empty
		// URL. For example, an empty list gives true, while no ad or a null list gives false.
		return nativeAdData != null && nativeAdData.getImageUrlList() != null && (nativeAdData.getImageUrlList().size() == 0  || TextUtils.isEmpty(nativeAdData.getImageUrlList().get(0)));
	}

	@Override
	protected AdSourceType getAdSourceType() {
		return AdSourceType.FEED;
	}

	@Override
	protected void doShow(Activity activity) {
		((NativeMobvistaFeedAd)nativeAdData).setActivity(activity);
		renderNativeView();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (nativeHandler != null) {
			nativeHandler.release();
		}
	}

	private MBNativeHandler nativeHandler;
}
