/*
 * Stand-in for the ad SDK's native ad data.
 */
package com.xmiles.sceneadsdk.adcore.ad.data.result;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NativeAd<T> {

    public abstract List<String> getImageUrlList();

    public abstract View createView(Context context);
}
