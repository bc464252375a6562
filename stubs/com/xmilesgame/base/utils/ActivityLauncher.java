/*
 * Stand-in for the game base library's activity launcher; it starts the activity the plain way.
 */
package com.xmilesgame.base.utils;

import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
