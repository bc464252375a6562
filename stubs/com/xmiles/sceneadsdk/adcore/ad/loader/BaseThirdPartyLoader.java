/*
 * Stand-in for the ad SDK's base of third-party network loaders: portionId and portionId2 are the
 * network's placement and unit ids, from the position's ad id "placementId_unitId".
 */
package com.xmiles.sceneadsdk.adcore.ad.loader;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;

public abstract class BaseThirdPartyLoader extends AdLoader {

    protected final String portionId;
    protected final String portionId2;

    public BaseThirdPartyLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
        String[] ids = positionConfigItem.getAdId().split("_", 2);
        portionId = ids[0];
        portionId2 = ids.length > 1 ? ids[1] : ids[0];
    }
}
