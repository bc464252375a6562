/*
 * Loads an MBridge SDK banner view into the container from the worker params and forwards its
 * callbacks to the shared ad listener. loadAfterInit sizes, configures and loads the view, doShow
 * attaches that same view to the container, and destroy detaches and releases it. Two load flags
 * make only the first failure before any success hand off to the next source.
 */
package com.tordarel.pyp.xmad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.BaseThirdPartyLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

public class MobvistaBannerLoader extends BaseThirdPartyLoader {

	public MobvistaBannerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
		super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
	}

	@Override
	protected void loadAfterInit() {

		// Width in dp passed to the SDK. The 320 default stays when there is no container or the
		// container has no measured width yet. Example: a 1080 px container with 30 px padding on
		// each side gives 1020 px, which px2dip then converts to dp.
		int bannerWidth = 320;
		if (params != null && params.getBannerContainer() != null) {
			ViewGroup container = params.getBannerContainer();
			// Clamped at zero so that padding wider than the container cannot give a negative
			// width.
			int width = Math.max(container.getWidth() - container.getPaddingRight() - container.getPaddingLeft(), 0);
			if(width > 0) {
				bannerWidth = PxUtils.px2dip(width);
			}
		}

		bannerView = new MBBannerView(context);
		BannerSize bannerSize = new BannerSize(5, bannerWidth, 45);
		bannerView.init(bannerSize, portionId, portionId2);
		// Matches the parent's width and uses a fixed height of 45 dp converted to pixels.
		bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,PxUtils.dip2px(45)));
		bannerView.setRefreshTime(15);
		bannerView.setAllowShowCloseBtn(true);

		bannerView.setBannerAdListener(new BannerAdListener() {
			@Override
			public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onLoadFailed: " + s);
				// Only the first failure while nothing has loaded moves on with loadNext and
				// records the failure. A later failure, including one after a success, is only
				// logged.
				if(!loadSucceeded && !loadFailed) {
					LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 loadNext: " + s);
					loadNext();
					loadFailStat(s);
					loadFailed = true;
				}
			}

			@Override
			public void onLoadSuccessed(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onLoadSuccessed ");
				// Marks the load as done so that later failures are ignored, and clears the click
				// and show-notification flags for this ad.
				loadSucceeded = true;
				mIsClick = false;
				mIsNotifyShowEvent = false;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onLogImpression(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 : onAdShowed");
				if (adListener != null) {
					adListener.onAdShowed();
				}
			}

			@Override
			public void onClick(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onClick ");
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}

			@Override
			public void showFullScreen(MBridgeIds mBridgeIds) {

			}

			@Override
			public void closeFullScreen(MBridgeIds mBridgeIds) {

			}

			@Override
			public void onLeaveApp(MBridgeIds mBridgeIds) {

			}

			@Override
			public void onCloseBanner(MBridgeIds mBridgeIds) {
				LogUtils.logi(AD_LOG_TAG, "MobvistaLoader4 onCloseBanner");
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});

		bannerView.load();
	}

	@Override
	protected AdSourceType getAdSourceType() {
		return AdSourceType.BANNER;
	}

	@Override
	protected void doShow(Activity activity) {
		// Adds the view only while it has no parent, since Android throws when a view that already
		// has a parent is added again. Repeated calls therefore add it once.
		if (bannerView != null && bannerView.getParent() == null && params != null && params.getBannerContainer() != null) {
			params.getBannerContainer().addView(bannerView);
		}
	}

	@Override
	public boolean isSupportCache() {
		return false;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (bannerView != null) {
			// Detaches the view from whatever parent holds it before the SDK view is released.
			if (bannerView.getParent() != null) {
				((ViewGroup) bannerView.getParent()).removeView(bannerView);
			}
			bannerView.release();
		}
	}

	private MBBannerView bannerView;
	/**
	 * Read and set only by the load callbacks. Both start false and nothing in this class resets
	 * them.
	 */
	private boolean loadSucceeded, loadFailed;
}
