/*
 * Loader that never loads an ad. Loading records a failure whose message says the ad type is
 * unsupported and that the server configuration should be checked, then moves to the next source.
 * Showing does nothing.
 */
package com.tordarel.pyp.xmad;

import android.app.Activity;
import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

public class UnsupportedAdLoader extends AdLoader {

	public UnsupportedAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String sceneAdId) {
		super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
	}

	@Override
	protected void loadAfterInit() {
		loadFailStat("该广告类型已不支持,请检查服务器配置");
		loadNext();
	}

	@Override
	protected void doShow(Activity activity) {

	}
}
