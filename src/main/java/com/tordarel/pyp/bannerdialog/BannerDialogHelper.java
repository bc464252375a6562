/*
 * Keeps the counters, timestamps and flags that decide how often each banner dialog type may be
 * shown. Per-type show counts and start times live in preferences, under keys made by adding the
 * type number to a base key. resolveShowCount reads them and resets the count when the saved time
 * is from before today or, for the energy-full type, from an earlier slot of the day. getSlotCount
 * gives the per-slot limit, while static fields hold the interval settings, foreground state and
 * source flags, which live only in memory.
 */
package com.tordarel.pyp.bannerdialog;

import com.tordarel.pyp.utils.EnvironmentUtils;
import com.tordarel.pyp.utils.PreferenceHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 横幅弹窗辅助类
 */
public class BannerDialogHelper {
    
    public static final String TAG = "BannerDialog";
    
    /**
     * 横幅弹窗类型定义
     */
    public static interface BannerType {
        /**
         * These numbers are added to KEY_COUNT, KEY_TIME and KEY_FROM to form per-type keys; for
         * example, type 1 gives key_count1.
         */
        int ENERGY_FULL = 0;        // 体力值已满
        int RED_PACKET = 1;         // 领红包提现
        int NOT_LOGGED_IN = 2;      // 今日未登陆
        int NOON_ENTERTAINMENT = 3; // 12点饭后娱乐
        int EVENING_ENTERTAINMENT = 4; // 18点饭后娱乐
    }
    
    /**
     * 键常量定义
     */
    public static final String KEY_TIME = "key_time";
    public static final String KEY_COUNT = "key_count";
    public static final String KEY_FROM = "key_from";
    /**
     * A single key shared by all types, unlike the per-type keys above.
     */
    public static final String KEY_LAST_SHOWN = "key_last_bannerdialog_show";
    
    /**
     * 任务相关键
     */
    public static interface TaskKeys {
        String KEY_IS_ENERGY_FULL = "key_is_energy_full";
        String KEY_PASS_TASK_TIME = "key_pass_task_time";
    }
    
    // 时间间隔配置
    public static long dialogIntervalMs = 20 * 60 * 1000L;  // 默认20分钟
    public static long sessionIntervalMs = 5 * 60 * 1000L;   // 默认5分钟
    
    // 状态管理
    public static boolean isAppForeground = false;
    public static boolean isShowing = false;
    public static long backgroundSince = 0;
    /**
     * Kept only in memory, so every flag is lost when the process restarts; the keys are KEY_FROM
     * plus the type.
     */
    private static Map<String, Boolean> sourceFlags = new HashMap<>();
    
    /**
     * 刷新时间间隔配置
     */
    public static void refreshIntervals() {
        // Test mode shortens the gaps to 30 s between dialogs and 60 s between sessions; otherwise
        // they are 20 min and 5 min, the same as the defaults above. The test values take effect
        // only once this is called.
        dialogIntervalMs = EnvironmentUtils.isTestMode() ? 30 * 1000L : 20 * 60 * 1000L;
        sessionIntervalMs = EnvironmentUtils.isTestMode() ? 60 * 1000L : 5 * 60 * 1000L;
    }
    
    /**
     * 保存记录
     */
    public static void saveRecord(int type, int showCount, long startTs) {
        // Overwrites both values for the type. The timestamp is what resolveShowCount compares
        // against today's midnight and slot boundaries.
        PreferenceHelper.spCache.putInt(KEY_COUNT + type, showCount);
        PreferenceHelper.spCache.putLong(KEY_TIME + type, startTs);
    }
    
    /**
     * 解析展示次数
     */
    public static int resolveShowCount(int type) {
        // Each boundary below is today's date at the given hour, with minutes and seconds set to
        // zero.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        
        // 定义时间节点
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long dayZero = calendar.getTimeInMillis();
        
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        long nineZero = calendar.getTimeInMillis();
        
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        long twelveZero = calendar.getTimeInMillis();
        
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        long twentyOneZero = calendar.getTimeInMillis();
        
        // With the default lenient Calendar, hour 24 rolls over to midnight at the start of the
        // next day.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        long dayTwentyFour = calendar.getTimeInMillis();
        
        int showCount = PreferenceHelper.spCache.getInt(KEY_COUNT + type, 0);
        long showTs = PreferenceHelper.spCache.getLong(KEY_TIME + type, 0L);
        long currentTs = System.currentTimeMillis();
        
        // A record from before today's midnight resets the count to 0 and writes that back. This
        // includes the 0 default when nothing was ever saved.
        if (showTs < dayZero) {
            PreferenceHelper.spCache.putInt(KEY_COUNT + type, 0);
            showCount = 0;
        } else {
            // 体力值已满类型进入新的时段后重置计数
            if (type == BannerType.ENERGY_FULL) {
                // The slots are 9-12, 12-21 and 21-24. Example: a record at 10:30 and a call at
                // 13:00 match the second clause, so the count resets; a call at 11:00 keeps it.
                // Before 9:00 no clause matches.
                if ((currentTs >= nineZero && currentTs <= twelveZero && showTs < nineZero)
                        || (currentTs >= twelveZero && currentTs <= twentyOneZero && showTs < twelveZero)
                        || (currentTs >= twentyOneZero && currentTs <= dayTwentyFour && showTs < twentyOneZero)) {
                    PreferenceHelper.spCache.putInt(KEY_COUNT + type, 0);
                    showCount = 0;
                }
            }
        }
        
        return showCount;
    }
    
    /**
     * 获取记录时间
     */
    public static long getRecordTime(int type) {
        return PreferenceHelper.spCache.getLong(KEY_TIME + type, 0L);
    }
    
    /**
     * 获取槽位次数
     */
    public static int getSlotCount(int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        
        // Energy-full and red-packet types allow 2 shows; every other type, including unknown
        // numbers, allows 1.
        if (type == BannerType.ENERGY_FULL || type == BannerType.RED_PACKET) {
            return 2; // 体力值已满、领红包提现固定2次
        } else {
            return 1; // 其他类型固定1次
        }
    }
    
    /**
     * 设置来源标识
     */
    public static void setSourceFlag(int type, boolean value) {
        String key = KEY_FROM + type;
        if (sourceFlags != null) {
            sourceFlags.put(key, value);
        }
    }
    
    /**
     * 获取来源标识
     */
    public static boolean getSourceFlag(int type) {
        String key = KEY_FROM + type;
        if (sourceFlags != null && sourceFlags.containsKey(key)) {
            // containsKey keeps a missing entry from being unboxed; a type that was never set
            // reads as false.
            return sourceFlags.get(key);
        }
        return false;
    }
    
    /**
     * 保存最后展示时间
     */
    public static void saveLastShownTime(long time) {
        PreferenceHelper.spCache.putLong(KEY_LAST_SHOWN, time);
    }
    
    /**
     * 获取最后展示时间
     */
    public static long getLastShownTime() {
        return PreferenceHelper.spCache.getLong(KEY_LAST_SHOWN, 0L);
    }
    
    /**
     * 获取横幅文字
     */
    public static String getBannerText(int type) {
        // Unknown types return an empty string.
        switch (type) {
            case BannerType.ENERGY_FULL:
                return "体力值已满";
            case BannerType.RED_PACKET:
                return "领红包提现";
            case BannerType.NOT_LOGGED_IN:
                return "今日未登陆";
            case BannerType.NOON_ENTERTAINMENT:
                return "12点饭后娱乐";
            case BannerType.EVENING_ENTERTAINMENT:
                return "18点饭后娱乐";
            default:
                return "";
        }
    }
}
