/*
 * Stand-in for ImmersionBar under its old package (com.gyf.barlibrary): hands the styling on to
 * the served library, com.gyf.immersionbar.ImmersionBar.
 */
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {

    private final Activity activity;
    private com.gyf.immersionbar.ImmersionBar bar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar reset() {
        bar = com.gyf.immersionbar.ImmersionBar.with(activity).reset();
        return this;
    }

    public ImmersionBar flymeOSStatusBarFontColor(int color) {
        bar.flymeOSStatusBarFontColor(color);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        bar.statusBarDarkFont(darkFont, alpha);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        bar.transparentStatusBar();
        return this;
    }

    public void init() {
        bar.init();
    }

    /** The served library drops an activity's bar when the activity is destroyed. */
    public void destroy() {
    }
}
