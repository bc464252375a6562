/*
 * Preloads an MBridge SDK splash ad and shows it in the banner container once it is ready. It
 * needs an Activity: without one, caching and preloading are reported as unsupported, and loading
 * fails at once and moves on. loadAfterInit creates the handler, attaches load and show listeners
 * and starts the preload. doShow displays the ad, and destroy tears the handler down.
 */
package com.tordarel.pyp.xmad;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.BaseThirdPartyLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

public class MobvistaSplashLoader extends BaseThirdPartyLoader {

	public MobvistaSplashLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
		super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
	}


	@Override
	public boolean isSupportCache() {
		// Caching is supported only when an activity is held, matching the check in loadAfterInit.
		return activity != null;
	}

	@Override
	public boolean isSupportPreLoad() {
		return activity != null;
	}


	@Override
	protected AdSourceType getAdSourceType() {
		return AdSourceType.SPLASH;
	}

	@Override
	protected void loadAfterInit() {
		// Without an activity, no handler is created. The load moves to the next source and
		// records the failure, and in debug builds a toast names this ad position.
		if (activity == null) {
			LogUtils.logi(AD_LOG_TAG, "Mobvista 开屏不支持使用非Activity类型的context！");
			loadNext();
			loadFailStat("Mobvista 开屏不支持使用非Activity类型的context！");
			if (SceneAdSdk.isDebug()) {
				Toast.makeText(context, "广告位 " + sceneAdId + " Mobvista 开屏不支持使用非Activity类型的context！", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// The splash handler is built on the activity rather than on the plain context.
		splashHandler = new MBSplashHandler(activity, portionId, portionId2, false, 5);
		// Set before preLoad starts the request.
		splashHandler.setLoadTimeOut(10);
		splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
			@Override
			public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onLoadSuccessed");
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onLoadFailed(MBridgeIds mBridgeIds, String s, int i) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onLoadFailed");
				// Hands off to the next source before recording the SDK's failure message.
				loadNext();
				loadFailStat(s);
			}
		});

		splashHandler.setSplashShowListener(new MBSplashShowListener() {
			@Override
			public void onShowSuccessed(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onShowSuccessed");
				if (adListener != null) {
					adListener.onAdShowed();
				}
			}

			@Override
			public void onShowFailed(MBridgeIds mBridgeIds, String s) {
				notifyShowFailed(-1, s);
			}

			@Override
			public void onAdClicked(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onAdClicked");
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void onDismiss(MBridgeIds mBridgeIds, int i) {
				// Closing is reported whatever int the SDK passes; that value is only logged.
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onAdClosed " + i);
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}

			@Override
			public void onAdTick(MBridgeIds mBridgeIds, long l) {
				// Countdown ticks are only logged.
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader6 onAdTick " + l);
			}
		});
		splashHandler.preLoad();
	}

	@Override
	protected void doShow(Activity activity) {
		// Shows only with a container and a ready handler. Otherwise the call does nothing.
		if (params != null && params.getBannerContainer() != null && splashHandler.isReady()) {
			splashHandler.show(params.getBannerContainer());
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (splashHandler != null) {
			splashHandler.onDestroy();
		}
	}

	private MBSplashHandler splashHandler;
}
