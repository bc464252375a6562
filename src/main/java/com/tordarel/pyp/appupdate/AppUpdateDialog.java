/*
 * Shows an available update and drives the state of its one confirm button: idle, downloading with
 * a percentage, paused, or ready to install. setAppUpdateInfo must run before the button is
 * clicked, because startDownload reads config. A click starts AppUpdateService; after that the
 * download reports back through updateProgress and onDownloadPause, and the host activity forwards
 * its own onResume and onPause. The downloading and lastProgress fields are the state these
 * callbacks share, and any dismissal runs the close listener.
 */
package com.tordarel.pyp.appupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordarel.app.R;
import com.tordarel.pyp.http.bean.CheckUpdateResponse;

import java.io.File;

/**
 * Shows an update's version and notes; its button downloads and installs it through
 * AppUpdateService, the progress coming back from AppUpdateManager.
 */
public class AppUpdateDialog extends Dialog {

    private final Activity activity;
    private final TextView tvVersion;
    private final TextView tvContent;
    private final TextView tvConfirm;
    private final ProgressBar pbProgress;
    private CheckUpdateResponse.Config config;
    private Runnable dialogCloseListener;
    private boolean downloading;
    private float lastProgress;

    public AppUpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.dialog_app_update);
        // The back key and outside touches cannot close the dialog, so the user closes it with the
        // tv_update_close view.
        setCancelable(false);
        tvVersion = findViewById(R.id.tv_update_version);
        tvContent = findViewById(R.id.tv_update_content);
        tvConfirm = findViewById(R.id.tv_update_confirm);
        pbProgress = findViewById(R.id.pb_update_progress);
        // This is the button's only handler, so a click in the paused or install state also goes
        // through startDownload and sends the same URL and file path again.
        tvConfirm.setOnClickListener(v -> startDownload());
        findViewById(R.id.tv_update_close).setOnClickListener(v -> dismiss());
        // Runs on every kind of dismissal; when no close listener has been set, nothing happens.
        setOnDismissListener(dialog -> {
            if (dialogCloseListener != null) dialogCloseListener.run();
        });
    }

    public void setAppUpdateInfo(CheckUpdateResponse.Config config) {
        this.config = config;
        tvVersion.setText("发现新版本 V" + config.getVersionName());
        tvContent.setText(config.getUpdateContent());
    }

    public void setDialogCloseListener(Runnable dialogCloseListener) {
        this.dialogCloseListener = dialogCloseListener;
    }

    /**
     * The APK goes to the app's download folder under the URL's file name, so the service can find
     * a file it downloaded before.
     */
    private void startDownload() {
        // config is null until setAppUpdateInfo has been called.
        String url = config.getDownloadUrl();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Intent intent = new Intent(activity, AppUpdateService.class);
        intent.putExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL, url);
        intent.putExtra(AppUpdateManager.EXTRA_FILE_PATH, new File(dir, Uri.parse(url).getLastPathSegment()).getAbsolutePath());
        activity.startService(intent);
        // The flag is set as soon as the service is started, before any progress has arrived.
        downloading = true;
        tvConfirm.setEnabled(false);
        tvConfirm.setText("正在下载...");
        pbProgress.setVisibility(View.VISIBLE);
    }

    /**
     * progress is a fraction and is truncated to a whole percent. For example, 0.375 sets the bar
     * to 37 and the label to "正在下载 37%".
     */
    public void updateProgress(float progress) {
        lastProgress = progress;
        pbProgress.setProgress((int) (progress * 100));
        // Any value of 1 or more counts as finished: downloading ends and the button switches to
        // the install state.
        if (progress >= 1f) {
            downloading = false;
            showInstallState();
        } else {
            tvConfirm.setText("正在下载 " + (int) (progress * 100) + "%");
        }
    }

    public void onDownloadPause() {
        downloading = false;
        // Enabling the button again means the next click calls startDownload to carry on.
        tvConfirm.setEnabled(true);
        tvConfirm.setText("下载已暂停，点击继续");
    }

    /**
     * Back from the installer: a finished download can be installed again from the button.
     */
    public void onResume() {
        // lastProgress changes only in updateProgress, so before the first report this does
        // nothing.
        if (lastProgress >= 1f) showInstallState();
    }

    /**
     * Leaving the page does not stop a running download.
     */
    public void onPause() {
        // Only the label changes here; the next updateProgress call replaces it with the
        // percentage again.
        if (downloading) tvConfirm.setText("后台下载中...");
    }

    private void showInstallState() {
        tvConfirm.setEnabled(true);
        tvConfirm.setText("立即安装");
    }
}
