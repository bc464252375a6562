/*
 * Stand-in for the ad SDK's hook shown before an account logout; onConfirm goes ahead with it.
 */
package com.xmiles.sceneadsdk.adcore.logout;

import android.app.Activity;

public interface ILogoutHint {
    void show(Activity activity, Runnable onConfirm);
}
