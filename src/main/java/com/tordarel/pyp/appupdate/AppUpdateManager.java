/*
 * Runs the in-app update check and passes download progress on to the update dialog. checkUpdate
 * posts a request; if the response asks for an update and carries a config, a dialog is shown and
 * the caller's callback waits until the dialog closes. Otherwise, or when the request fails, the
 * callback runs at once. A broadcast receiver, registered when the singleton is first built, takes
 * the progress and pause broadcasts sent by AppUpdateService and hands them to the listener and
 * the current dialog. onResume and onPause pass the host page's lifecycle on to that dialog.
 */
package com.tordarel.pyp.appupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tordarel.app.AppContext;
import com.tordarel.pyp.http.HttpManager;
import com.tordarel.pyp.http.bean.CheckUpdateResponse;
import com.tordarel.pyp.http.bean.HttpResult;
import com.tordarel.pyp.http.header.BaseRequestData;

import com.tordarel.pyp.http.HttpCallback;

public class AppUpdateManager {

    /**
     * Shared with AppUpdateService, which sends broadcasts with these actions; the receiver's
     * filter below matches the same constants.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.tordarel.xiaoxx" + ".action.DOWNLOAD_PROGRESS";

    /**
     * A float extra from 0 to 1; the service sends exactly 1 once the file is complete.
     */
    public static final String EXTRA_PROGRESS = "progress";

    public static final String ACTION_DOWNLOAD_PAUSE = "com.tordarel.xiaoxx" + ".action.DOWNLOAD_PAUSE";

    /**
     * Extras that AppUpdateService reads to learn what to download and where to save it.
     */
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_FILE_PATH = "file_path";

    private static AppUpdateManager instance;

    private ProgressListener progressListener;
    /**
     * Holds the last dialog shown. Each showUpdateDialog call replaces it, and it is not set back
     * to null, so lifecycle and progress calls go to the most recent one.
     */
    private AppUpdateDialog updateDialog;

    /**
     * Creates the instance on first use. The second check inside the lock stops a thread that
     * waited on the lock from building another one. Building the instance also registers the
     * receiver.
     */
    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager();
                }
            }
        }
        return instance;
    }

    private AppUpdateManager() {
        registerProgressReceiver();
    }

    /**
     * 设置下载进度监听器
     * @param progressListener 下载进度监听器
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Registered on the application context, so broadcasts reach this manager no matter which
     * activity is in front.
     */
    private void registerProgressReceiver() {
        AppUpdateReceiver receiver = new AppUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_PAUSE);
        AppContext.instance.registerReceiver(receiver, filter);
    }

    /**
     * 页面恢复时通知更新弹框
     */
    public void onResume() {
        if(updateDialog != null) updateDialog.onResume();
    }

    /**
     * 页面暂停时通知更新弹框
     */
    public void onPause() {
        if(updateDialog != null) updateDialog.onPause();
    }

    /**
     * The callback may be null. It runs directly when the response has no data, no update flag or
     * no config, or when the request fails. When a dialog is shown, it runs when the dialog
     * closes.
     */
    public void checkUpdate(Activity activity, Runnable callback) {
        HttpManager.INSTANCE.postJson(
                "/callshow-account/api/sys/app/update",
                new BaseRequestData(),
                new HttpCallback<HttpResult<CheckUpdateResponse>>() {
                    @Override
                    public void onSuccess(HttpResult<CheckUpdateResponse> response) {
                        CheckUpdateResponse data = response.getData();
                        if(data != null) {
                            // Example: data present with the update flag true but a null config
                            // runs the callback without showing anything.
                            if(data.isUpdateFlag()) {
                                CheckUpdateResponse.Config config = data.getConfig();
                                if(config != null) {
                                    showUpdateDialog(activity, config, callback);
                                } else {
                                    callOnSuccess(callback);
                                }
                            } else {
                                callOnSuccess(callback);
                            }
                        } else {
                            callOnSuccess(callback);
                        }
                    }

                },
                e -> callOnFailure(callback, e),
                false);
    }

    /**
     * The error is ignored, so a failed check lets the caller go on just as a no-update result
     * does.
     */
    private static void callOnFailure(Runnable callback, Throwable e) throws Exception {
        if(callback != null) callback.run();
    }

    /**
     * The dialog is stored before it is shown so that progress broadcasts can reach it. The
     * callback goes into the close listener, so the caller's next step waits until the user
     * dismisses the dialog.
     */
    private void showUpdateDialog(Activity activity, CheckUpdateResponse.Config config, Runnable callback) {
        updateDialog = new AppUpdateDialog(activity);
        updateDialog.setAppUpdateInfo(config);
        updateDialog.show();
        updateDialog.setDialogCloseListener(() -> callOnSuccess(callback));
    }

    private static void callOnSuccess(Runnable callback) {
        if(callback != null) callback.run();
    }

    public interface ProgressListener {
        /**
         * 进度回调
         * @param progress 下载进度 0-1
         */
        void onProgress(float progress);
    }

    /**
     * A non-static inner class, so it can read the manager's progressListener and updateDialog
     * fields.
     */
    public class AppUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    // 广播接收者收到进度更新时
                    case ACTION_DOWNLOAD_PROGRESS:
                        // If the extra is missing, progress defaults to 0.
                        float progress = intent.getFloatExtra(EXTRA_PROGRESS, 0.0f);
                        // 更新进度回调
                        if(progressListener != null) progressListener.onProgress(progress);
                        // 如果更新弹框存在，更新进度
                        if(updateDialog != null) updateDialog.updateProgress(progress);
                        break;
                    // Sent by the service when a download ends without completing or the finished
                    // file's length does not match.
                    case ACTION_DOWNLOAD_PAUSE:
                        if(updateDialog != null) updateDialog.onDownloadPause();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
