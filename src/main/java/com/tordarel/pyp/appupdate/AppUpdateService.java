/*
 * Downloads an update package on an IntentService worker thread and installs it. onHandleIntent
 * reads the URL and target path. If an MD5 saved in preferences under that URL matches the
 * existing file, it broadcasts full progress and installs right away; otherwise it starts a
 * download. The download listener broadcasts the fraction done to AppUpdateManager's receiver. On
 * a complete, correctly sized file, it saves the file's MD5 under the URL so a later run can skip
 * the download, then installs. Other ends broadcast the pause action, and stopSelf runs when the
 * task ends.
 */
package com.tordarel.pyp.appupdate;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tordarel.app.AppContext;
import com.tordarel.pyp.utils.PreferenceHelper;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.xmilesgame.base.utils.AppInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class AppUpdateService extends IntentService {

    public AppUpdateService() {
        super("AppUpdateService");
    }

    /**
     * Lets a caller pass its own name for the worker thread.
     */
    public AppUpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String downloadUrl = intent.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL);
        String targetFilePath = intent.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH);
        File targetFile = new File(targetFilePath);
        // The preference key is the download URL itself. The empty default means no verified
        // download has been recorded for that URL.
        String md5 = PreferenceHelper.spCache.getString(downloadUrl, "");
        if(!TextUtils.isEmpty(md5) && targetFile.exists()) {
            //本地有该链接对应的md5且文件存在时先校验，校验通过直接安装，否则重新下载
            String currentMd5 = computeFileMd5(targetFile).replace("\n", "");
            // Both values are Base64 MD5 strings with newlines removed, because Base64.DEFAULT
            // adds a line break; taskEnd removes it the same way before saving.
            if(TextUtils.equals(md5, currentMd5)) {
                Intent progressIntent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                progressIntent.putExtra(AppUpdateManager.EXTRA_PROGRESS, 1f);
                sendBroadcast(progressIntent);
                // Progress 1 is broadcast first so the dialog shows completion before the
                // installer opens.
                AppInstaller.INSTANCE.installApk(targetFilePath, AppContext.instance);
                stopSelf();
            } else {
                startDownload(downloadUrl, targetFile);
            }
        } else {
            //直接先下载
            startDownload(downloadUrl, targetFile);
        }
    }

    private void startDownload(String downloadUrl, File targetFile) {
        // Progress callbacks come at most every 100 ms. passIfAlreadyCompleted false makes the
        // library download again even if it considers the file done, because this path is reached
        // only when the saved MD5 was missing or did not match.
        DownloadTask task = new DownloadTask.Builder(downloadUrl, targetFile)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false) // 设置是否在任务已完成时跳过下载
                .setAutoCallbackToUIThread(false) // 设置是否自动回调到UI线程，这里设为false，在progress()方法中处理进度更新
                .build();

        task.execute(new DownloadListener4WithSpeed() {

            // totalLength is set in infoReady, before progress events arrive, and is used both to
            // scale progress and to check the finished file's size.
            private long totalLength;
            private long remainingLength;

            @Override
            public void taskStart(DownloadTask task) {

            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                remainingLength = totalLength - info.getTotalOffset();
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                // Example: 3,000,000 of 12,000,000 bytes gives 0.25.
                float progress = (float) currentOffset / totalLength;
                Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                intent.putExtra(AppUpdateManager.EXTRA_PROGRESS, progress); // 传递进度给广播接收者
                sendBroadcast(intent); // 发送广播
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                // Any other cause, such as an error or a cancel, goes to the pause branch.
                if (cause == EndCause.COMPLETED) {
                    File file = task.getFile();
                    // If the task completed but the file is missing, no broadcast is sent before
                    // the service stops.
                    if (file != null && file.exists()) {
                        // 下载成功后触发安装
                        String md5 = computeFileMd5(file).replace("\n", "");
                        // The MD5 is saved only when the file length equals the length reported in
                        // infoReady, so a partial file is not recorded as verified for this URL.
                        if(totalLength == file.length()) {
                            PreferenceHelper.spCache.putString(task.getUrl(), md5);
                            Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PROGRESS);
                            intent.putExtra(AppUpdateManager.EXTRA_PROGRESS, 1f);
                            sendBroadcast(intent); // 发送广播
                            AppInstaller.INSTANCE.installApk(file.getAbsolutePath(), AppContext.instance);
                        } else {
                            // An incomplete file is reported like a stopped download.
                            sendBroadcast(new Intent(AppUpdateManager.ACTION_DOWNLOAD_PAUSE));
                        }
                    }
                } else {
                    Intent intent = new Intent(AppUpdateManager.ACTION_DOWNLOAD_PAUSE);
                    sendBroadcast(intent); // 发送广播
                }
                stopSelf(); // 无论下载是否成功，最后都要停止服务
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }
        });
    }

    /**
     * Reads the whole file into one array sized by its length, hashes it with MD5 and returns the
     * digest as Base64 with a trailing line break, which callers strip. Returns null if the file
     * cannot be opened, and an empty string if reading or hashing fails.
     */
    public static String computeFileMd5(File file) {
        byte[] buffer = new byte[(int) file.length()];
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            is.read(buffer);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
