/*
 * Stand-in for UMeng's crash reporting (com.umeng.umsdk:apm, which also needs its Android-only
 * native crash library): it keeps the crash options the app sets.
 */
package com.umeng.umcrash;

import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

public class UMCrash {

    public static void initConfig(Bundle config) {
        UMConfigure.log("crash config " + config);
    }
}
