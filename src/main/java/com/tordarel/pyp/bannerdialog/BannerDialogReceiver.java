package com.tordarel.pyp.bannerdialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On unlock, lets a banner that was held back for a dark or locked screen try again.
 */
public class BannerDialogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            BannerDialogScheduler.onUserPresent();
        }
    }
}
