/*
 * Runs a repeating background check that shows an out-of-app banner dialog, or falls back to a
 * notification. start() registers an unlock receiver and starts an RxJava interval whose ticks
 * call tryShowDialog on the main thread. tryShowDialog applies channel, frequency, foreground,
 * orientation and screen gates, then launches the first eligible type from a shuffled list. When
 * background starts are restricted, a 20 s delayed check may post a notification instead, and
 * recordShow persists the count and time. The static fields and BannerDialogHelper's fields are
 * the state shared between ticks, unlocks and delayed tasks.
 */
package com.tordarel.pyp.bannerdialog;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.HtmlCompat;

import com.blankj.utilcode.util.LogUtils;
import com.tordarel.app.AppContext;
import com.tordarel.app.R;
import com.tordarel.pyp.bannerdialog.BannerDialogHelper.BannerType;
import com.tordarel.pyp.common.Analytics;
import com.tordarel.pyp.utils.ChannelUtils;
import com.tordarel.pyp.utils.EnvironmentUtils;
import com.tordarel.pyp.utils.PreferenceHelper;
import com.tordarel.pyp.utils.TaskScheduler;
import com.xmilesgame.base.utils.ActivityLauncher;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.tordarel.pyp.utils.BackgroundStartCheck;

public class BannerDialogScheduler {
    /**
     * Handle of the running interval, kept so cancelTimer can stop it before onUserPresent builds
     * a replacement.
     */
    private static Disposable timerSubscription;
    /**
     * Makes start() idempotent for the process, so the receiver and the interval are each set up
     * once; it is never reset.
     */
    private static boolean started = false;
    /**
     * Set only by a tick that found the screen off or locked; onUserPresent consumes it.
     */
    private static boolean pendingShow = false;

    public static void start() {
        if (started) return;
        started = true;
        // Runs before scheduleCheck, which reads sessionIntervalMs once when building the
        // interval, so the period in use is whatever value is present at this moment.
        BannerDialogHelper.refreshIntervals();
        registerUserPresentReceiver();
        scheduleCheck(60000L);
        LogUtils.e("BannerDialog", "开始应用外运营位定时");
    }

    /**
     * Listens for ACTION_USER_PRESENT, the broadcast sent when the user unlocks, registered on the
     * application context and not unregistered here.
     */
    private static void registerUserPresentReceiver() {
        BannerDialogReceiver receiver = new BannerDialogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        AppContext.instance.registerReceiver(receiver, filter);
    }

    private static void scheduleCheck(long delay) {
        // First tick after delay, then every sessionIntervalMs, fixed at subscription; e.g. delay
        // 60000 and a 30 min period give ticks at 1, 31, 61 min. Ticks are produced on the
        // computation scheduler but delivered on the main thread.
        Observable.interval(delay, BannerDialogHelper.sessionIntervalMs, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerSubscription = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        tryShowDialog();
                    }

                    // An error ends the interval and nothing here reschedules it.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void cancelTimer() {
        // Disposes and clears the handle, so a second call does nothing.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    /**
     * Acts only after a tick was blocked by screen-off or lock; it replaces the running interval
     * with one whose first tick comes one minute after unlock, restarting the period from there.
     */
    public static void onUserPresent(){
        if (pendingShow){
            LogUtils.e("BannerDialog","解锁屏，1分钟后展示");
            pendingShow=false;
            cancelTimer();
            scheduleCheck(60000L);
        }
    }

    private static void tryShowDialog() {
        // Gates run cheapest-first and each returns early. Frequency example: dialogIntervalMs
        // 3600000, last shown 10:00, now 10:40 gives 2400000 < 3600000, so it is blocked and the
        // log says 60 minutes.
        long now = System.currentTimeMillis();
        long lastShown = BannerDialogHelper.getLastShownTime();

        // 渠道控制
        if (ChannelUtils.INSTANCE.isMarketChannel()) {
            LogUtils.e("BannerDialog", "市场渠道，禁止展示");
            return;
        }

        // 频次控制
        if (now - lastShown < BannerDialogHelper.dialogIntervalMs) {
            LogUtils.e("BannerDialog", "距离上次展示不足" + (BannerDialogHelper.dialogIntervalMs / 1000 / 60) + "分钟，禁止展示");
            return;
        }

        // 应用在前台，禁止展示
        if (BannerDialogHelper.isAppForeground) {
            LogUtils.e("BannerDialog", "应用在前台，禁止展示");
            return;
        }

        // 屏幕横屏，禁止展示
        if (isLandscape()) {
            LogUtils.e("BannerDialog", "横屏，禁止展示");
            return;
        }

        // 屏幕熄屏或锁屏，禁止展示，解锁后再试
        if (isScreenOffOrLocked()) {
            LogUtils.e("BannerDialog", "灭屏或锁屏，禁止展示");
            pendingShow = true;
            return;
        }

        LogUtils.e("BannerDialog", "开始寻找可展示弹窗...");
        // 打乱 5 个类型的顺序，选第一个满足条件的展示
        List<Integer> typeList = Arrays.asList(BannerType.ENERGY_FULL, BannerType.RED_PACKET,
                BannerType.NOT_LOGGED_IN, BannerType.NOON_ENTERTAINMENT, BannerType.EVENING_ENTERTAINMENT);
        // Arrays.asList is fixed-size but shuffle only swaps elements, so this works in place;
        // when several types qualify, any of them can be chosen, and break limits each tick to one
        // launch.
        Collections.shuffle(typeList);
        for (int type : typeList) {
            if (canShowType(type)) {
                launchDialog(type);
                break;
            }
        }
    }

    public static boolean isScreenOffOrLocked() {
        // 1. 屏幕是否亮屏
        PowerManager pm = (PowerManager) AppContext.instance.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off, so the method returns true.
        boolean isScreenOn = pm != null && pm.isScreenOn();

        // 2. 是否处于锁屏状态
        KeyguardManager km = (KeyguardManager) AppContext.instance.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = false;
        // A missing KeyguardManager counts as unlocked.
        if (km != null) {
            isLocked = km.isKeyguardLocked();
        }

        // 返回 true 表示“熄屏或已锁屏”
        return !isScreenOn || isLocked;
    }

    private static boolean isLandscape() {
        return AppContext.instance.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    private static boolean canShowType(int type) {
        // Boundaries are built from the current day with minute and second zeroed; MILLISECOND
        // keeps its current value, so each boundary is off by under a second.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        long midnight = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        long morningStart = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        long mealLunch = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 18);
        long mealDinner = cal.getTimeInMillis();
        long now = System.currentTimeMillis();
        // Compares the stored app_start_time with midnight; a missing key reads 0, so it is false.
        boolean todayAppStart = isAppStartedSince(midnight);
        boolean isOldUser = isOldUser();
        boolean overLimit = isLimitReached(type);
        // Computed for every type but used only by the first three cases.
        boolean notNearMeal = isNotNearMealTime(now);


        LogUtils.e("BannerDialog", "【" + BannerDialogHelper.getBannerText(type) + "】");
        LogUtils.e("BannerDialog", "是否达到次数限制" + overLimit);


        switch (type) {
            case BannerType.ENERGY_FULL:
                // Threshold is 10 min, or 1 min when fast check is on; backgroundSince 14:00 and
                // now 14:08 gives 8 min, so false.
                boolean isBackMoreThan10Minute = System.currentTimeMillis() - BannerDialogHelper.backgroundSince > (EnvironmentUtils.isFastCheckEnabled()?1:10) * 60 * 1000;
                boolean isEnergyMax = isEnergyFull();
                LogUtils.e("BannerDialog", "今日是否启动：" + todayAppStart);
                LogUtils.e("BannerDialog", "体力值是否已满：" + isEnergyMax);
                LogUtils.e("BannerDialog", "在后台是否超过10分钟：" + isBackMoreThan10Minute);
                if (todayAppStart && isEnergyMax && notNearMeal && isBackMoreThan10Minute && !overLimit) {
                    LogUtils.e("BannerDialog", "可以展示");
                    return true;
                } else {
                    LogUtils.e("BannerDialog", "不可展示");
                    return false;
                }

            case BannerType.RED_PACKET:
                LogUtils.e("BannerDialog", "是否老用户：" + isOldUser);
                // Needs an old user, away from meal time, under the limit, and at or after 08:00.
                if (isOldUser && notNearMeal && !overLimit && !isBefore(now, morningStart)) {
                    LogUtils.e("BannerDialog", "可以展示");
                    return true;
                } else {
                    LogUtils.e("BannerDialog", "不可展示");
                    return false;
                }

            case BannerType.NOT_LOGGED_IN:
                LogUtils.e("BannerDialog", "今日是否启动：" + todayAppStart);
                LogUtils.e("BannerDialog", "是否老用户：" + isOldUser);
                // Same as RED_PACKET plus the app must not have started since midnight.
                if (isOldUser && !todayAppStart && notNearMeal && !overLimit && !isBefore(now, morningStart)) {
                    LogUtils.e("BannerDialog", "可以展示");
                    return true;
                } else {
                    LogUtils.e("BannerDialog", "不可展示");
                    return false;
                }
            case BannerType.NOON_ENTERTAINMENT:
                // Only the time window and the limit apply. With sessionIntervalMs 30 min the
                // window is 11:45 to 12:15 exclusive, the same as the lunch window in
                // isNotNearMealTime, so the three notNearMeal types are blocked there.
                if (isWithinWindow(now, mealLunch) && !overLimit) {
                    LogUtils.e("BannerDialog", "可以展示");
                    return true;
                }
                LogUtils.e("BannerDialog", "不可展示");
                return false;

            case BannerType.EVENING_ENTERTAINMENT:
                if (isWithinWindow(now, mealDinner) && !overLimit) {
                    LogUtils.e("BannerDialog", "可以展示");
                    return true;
                }
                LogUtils.e("BannerDialog", "不可展示");
                return false;

            default:
                return false;
        }
    }

    // ---------- 拉起弹窗，记录次数 ----------

    private static void launchDialog(int type) {
        // Set before the activity is asked to start, so it is already true when the launch is
        // requested.
        BannerDialogHelper.isShowing = true;
        LogUtils.e("BannerDialog", "准备展示：" + BannerDialogHelper.getBannerText(type));
        Intent intent = new Intent(AppContext.instance, BannerDialogActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(AppContext.instance, intent);
        // The dialog may not appear when background starts are restricted. After 20 s a
        // notification is posted, but only if isAppForeground is false and no show was recorded
        // within dialogIntervalMs.
        if (BackgroundStartCheck.isRestricted(AppContext.instance)) {
            TaskScheduler.postDelayed(() -> showNotificationIfIdle(type), 20 * 1000);
        }
    }

    /**
     * Reads state when the delayed task fires, not when it was posted. A show recorded through
     * recordShow in the 20 s moves the last-shown time, so isBeyond is false and nothing is
     * posted; the check here is strict >, unlike the >= block in tryShowDialog.
     */
    private static void showNotificationIfIdle(int type) {
        long currentTime = System.currentTimeMillis();
        long lastTime = BannerDialogHelper.getLastShownTime();
        boolean isBackground = !BannerDialogHelper.isAppForeground;
        boolean isBeyond = currentTime - lastTime > BannerDialogHelper.dialogIntervalMs;
        if (isBackground && isBeyond) {
            showNotification(type);
        }
    }


    private static void showNotification(int type) {
        Context context = AppContext.instance;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.common_banner_dialog_view);
        // Hides the close view in the notification copy of the layout.
        remoteViews.setViewVisibility(R.id.iv_close, View.GONE);
        bindBanner(remoteViews, type);
        Intent intent = new Intent();
        // Targets this app's launcher entry and carries the type as an extra for the launched
        // activity.
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Fixed request code 2048 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras
        // are replaced by the latest type.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 2048, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Runs on every post; creating a channel whose id already exists does not create a
            // second channel.
            NotificationChannel channel = new NotificationChannel("bannnerdialog", "运营活动", importance);
            notificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(context, "bannnerdialog")
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }

        // Fixed id 2048, so a new post replaces any earlier banner notification.
        notificationManager.notify(2048, notification);
        // Posting the notification counts as a show, labelled with its kind.
        recordShow(type, "消息通知");
    }

    /**
     * Sets the logo and text of the given type on the banner layout (notification or dialog).
     */
    static void bindBanner(RemoteViews remoteViews, int type) {
        // An unknown type leaves the layout untouched; the two entertainment types share a logo
        // and plain, non-HTML text.
        switch (type) {
            case BannerType.ENERGY_FULL: {
                remoteViews.setImageViewResource(R.id.iv_type_logo, R.drawable.ic_banner_dialog_enery_full);
                remoteViews.setTextViewText(R.id.tv_content, HtmlCompat.fromHtml(
                        "体力值已满！，<font color=\"#FE8222\">快马加鞭赚红包<font/> >>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            break;
            case BannerType.RED_PACKET: {
                remoteViews.setImageViewResource(R.id.iv_type_logo, R.drawable.ic_banner_dialog_go_red_envelope);
                remoteViews.setTextViewText(R.id.tv_content, HtmlCompat.fromHtml(
                        "[红包]恭喜发财，大吉大利", HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            break;
            case BannerType.NOT_LOGGED_IN: {
                remoteViews.setImageViewResource(R.id.iv_type_logo, R.drawable.ic_banner_dialog_go_red_envelope);
                remoteViews.setTextViewText(R.id.tv_content, HtmlCompat.fromHtml(
                        "您的<font color=\"#FE8222\">百元红包<font/> >>还未领取！，速领", HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            break;
            case BannerType.NOON_ENTERTAINMENT:
            case BannerType.EVENING_ENTERTAINMENT: {
                remoteViews.setImageViewResource(R.id.iv_type_logo, R.drawable.ic_banner_dialog_after_meal);
                remoteViews.setTextViewText(R.id.tv_content, "饭后答题领红包，消食还赚钱>>");
            }
            break;
        }
    }

    /**
     * Records a show of the given type (count, time, TanChuangZhanShi event); kind names where it
     * showed.
     */
    static void recordShow(int type, String kind) {
        String content = BannerDialogHelper.getBannerText(type);
        long now = System.currentTimeMillis();
        // Counts and the last-shown time are saved only after notify.
        int showCount = BannerDialogHelper.resolveShowCount(type) +1;
        BannerDialogHelper.saveRecord(type, showCount, now);
        BannerDialogHelper.saveLastShownTime(now);

        LogUtils.e("BannerDialog", "展示：" + BannerDialogHelper.getBannerText(type));
        JSONObject properties = new JSONObject();
        try {
            properties.put("tanchuang_mingzi", content);
            properties.put("tanchuang_leixing", kind);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.INSTANCE.trackEventIfValid("TanChuangZhanShi", properties);
    }

    // ---------- 工具判断 ----------

    private static boolean isWithinWindow(long now, long target) {
        // Symmetric window: with sessionIntervalMs 1800000 the limit is 900000, so 11:50 against
        // 12:00 (600000) is inside and 11:40 is not.
        long diff = Math.abs(now - target);
        return diff < BannerDialogHelper.sessionIntervalMs / 2;
    }

    private static boolean isNotNearMealTime(long now) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        long breakfast = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        long lunch = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 18);
        // lunch and dinner match mealLunch and mealDinner in canShowType, so the noon and evening
        // windows coincide with these.
        long dinner = cal.getTimeInMillis();
        // 9、12、18 点前后半个间隔内视为临近餐点
        return !(isWithinWindow(now, breakfast)
                || isWithinWindow(now, lunch)
                || isWithinWindow(now, dinner));
    }


    private static boolean isAppStartedSince(long since) {
        // A missing key reads 0, which is earlier than any real since, so the result is false.
        long start = PreferenceHelper.spCache.getLong("app_start_time", 0);
        return start >= since;
    }

    private static boolean isOldUser() {
        boolean firstInto = PreferenceHelper.spCache.getBoolean("isFirstInto", true);
        long firstStart = PreferenceHelper.spCache.getLong("app_first_start_time", 0);
        // Old means isFirstInto was cleared and the first start is more than 86400000 ms (24 h)
        // ago; if the first start time is missing it reads 0, which passes the age test.
        return !firstInto && System.currentTimeMillis() - firstStart > 86400000;
    }

    private static boolean isLimitReached(int type) {
        int count = BannerDialogHelper.resolveShowCount(type);
        int maxLimit = BannerDialogHelper.getSlotCount(type);
        // A slot count of zero or less makes the limit count as reached, even with no shows.
        return count >= maxLimit;
    }

    private static boolean isEnergyFull() {
        // Stored as a string; parseBoolean is true only for "true" in any case, and a missing key
        // reads "false".
        String flag = PreferenceHelper.spCache.getString(BannerDialogHelper.TaskKeys.KEY_IS_ENERGY_FULL, "false");
        return Boolean.parseBoolean(flag);
    }

    private static boolean isBefore(long time, long baseline) {
        // Strict comparison, so exactly 08:00 is not before the baseline.
        return time < baseline;
    }
}
