/*
 * Shows the banner for the "type" extra as a full activity. The RemoteViews layout is bound by
 * BannerDialogScheduler and inflated into a FrameLayout pinned to the top. The show is recorded
 * when the activity is created, and BannerDialogHelper.isShowing is cleared when it is destroyed.
 */
package com.tordarel.pyp.bannerdialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.tordarel.app.R;
import com.tordarel.pyp.ui.activity.TransferActivity;

/**
 * The out-of-app banner of the "type" extra, shown at the top of the screen. A click opens the
 * app with that type; iv_close only closes the banner.
 */
public class BannerDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the ENERGY_FULL banner is shown.
        final int type = getIntent().getIntExtra("type", BannerDialogHelper.BannerType.ENERGY_FULL);
        RemoteViews banner = new RemoteViews(getPackageName(), R.layout.common_banner_dialog_view);
        BannerDialogScheduler.bindBanner(banner, type);
        FrameLayout root = new FrameLayout(this);
        // apply inflates the RemoteViews into a real View, so click listeners can be set on it.
        View bannerView = banner.apply(this, root);
        root.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
        bannerView.setOnClickListener(v -> {
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("type", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The banner activity closes after handing the type on to TransferActivity.
            finish();
        });
        bannerView.findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        BannerDialogScheduler.recordShow(type, "应用外弹窗");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here covers every exit: a banner click, the close view, or the system
        // finishing the activity.
        BannerDialogHelper.isShowing = false;
    }
}
