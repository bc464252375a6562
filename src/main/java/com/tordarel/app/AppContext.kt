/*
 * Acts as the process-wide Application: it boots third-party SDKs, tracks the activities in the
 * foreground and builds the request header sent to the server. onCreate runs in every process, but
 * the full start-up only runs in the main process (shouldInit). Other processes only get a
 * separate WebView data directory. SDKs that need privacy consent stay pre-initialised until
 * isAgreePolicy is true and initDangerSDK is called. The lifecycle callbacks share
 * mForegroundActivityCount, needShowAd and adRunable: after 10 seconds in the background, the next
 * resume opens MainGameActivity with "justShowStart". The companion object caches the token, OAID
 * and SDK UUID that buildRequestHeader reads, falling back to PreferenceHelper.
 */
package com.tordarel.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.tordarel.pyp.bannerdialog.BannerDialogHelper
import com.tordarel.pyp.common.ApiUrls
import com.tordarel.pyp.common.Analytics
import com.tordarel.pyp.common.NoopInstrumentation
import com.tordarel.pyp.http.header.RequestHeader
import com.tordarel.pyp.push.PushService
import com.tordarel.pyp.push.bean.PushMessage
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.activity.TransferActivity
import com.tordarel.pyp.utils.ChannelUtils
import com.tordarel.pyp.utils.DeviceUtils
import com.tordarel.pyp.utils.EnvironmentUtils
import com.tordarel.pyp.utils.NotchHelper
import com.tordarel.pyp.utils.PreferenceHelper
import com.tordarel.pyp.utils.SystemInfo
import com.tordarel.pyp.utils.TaskScheduler
import com.tordarel.pyp.xmad.BeforeLogoutHint
import com.tordarel.pyp.xmad.ThirdPartyStatistics
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.umcrash.UMCrash
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.int_
import com.google.gson.Gson
import io.reactivex.Observable
import net.keep.NotificationConfig
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.lib.Cocos2dxLocalStorage
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.LogStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tordarel.pyp.push.PushServiceImpl
import io.reactivex.schedulers.Schedulers
import com.xmiles.sceneadsdk.adcore.core.UuidCallback
import java.util.UUID

class AppContext : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    /**
     * Set through isHandlerMessagePush(Boolean); nothing here reads it.
     */
    private var mIsHandlerMessagePush = false
    private var mIServicePush: PushService? = null

    /**
     * Kept in step with BannerDialogHelper.isAppForeground by onActivityStarted and
     * onActivityStopped.
     */
    var isForeground = false
    /**
     * Number of started but not yet stopped activities; 0 means the app is in the background, and
     * 1 on resume means the app just came back from it.
     */
    private var mForegroundActivityCount = 0

    private var mIsStoreCheckHide = true

    val isStoreCheckHide: Boolean
        get() = mIsStoreCheckHide

    fun setStoreCheckHide(storeCheckHide: Boolean) {
        mIsStoreCheckHide = storeCheckHide
    }

    /**
     * Push registrations in arrival order, at most one per clientId (see setPushId); the header
     * uses the first entry and getPushId the last.
     */
    private val mPushList = ArrayList<PushMessage>()

    private var mLastActivity: Activity? = null

    /**
     * Stays true unless a caller clears it; while false, returning from the background never opens
     * the start screen.
     */
    private var mCanShowStart = true

    fun canShowStart(): Boolean {
        return mCanShowStart
    }

    fun setCanShowStart(canShowStart: Boolean) {
        mCanShowStart = canShowStart
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first, before instance is set, so that the Instrumentation swap happens before any
        // other start-up work.
        setIgnoreInstrumentation()
        // LiveFlagSetter sets isLiveing 10 seconds after onCreate, in every process.
        TaskScheduler.postDelayed(LiveFlagSetter, 10 * 1000L)
        instance = this
        // Read before initDangerSDK, which chooses between pre-init and full init based on this
        // flag.
        isAgreePolicy = PreferenceHelper.getBoolean("isAgreePrivacyAgreement")
        registerActivityLifecycleCallbacks(this)
        if (shouldInit()) {
            mAccessToken = PreferenceHelper.getString("access_token")
            var isFirstOpenApp = false
            // A stored time of 0 or less means the app has never been opened, so the current time
            // is saved and the Sensors profile is set once.
            if (PreferenceHelper.getLong("firstOpenAppTime") <= 0) {
                PreferenceHelper.putLong("firstOpenAppTime", System.currentTimeMillis())
                isFirstOpenApp = true
            }
            // Must run before the init calls below, which all read ChannelUtils.getChannel().
            ChannelUtils.init(this)
            initLogger()
            initSensorsAnalyticsSDK(isFirstOpenApp)
            initCocosLocalStorage()
            initMiitSdk()
            initDangerSDK()
            Analytics.trackUserBehavior("APP启动")
        } else {
            // Non-main processes skip all SDK setup and only get their own WebView data directory.
            webviewSetPath()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The notification config is passed to SceneAdSdk.applicationAttach only on Android O and
        // above; older versions attach nothing here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationConfig = NotificationConfig.builder()
                .title(getString(R.string.text_notification_title))
                .content(getString(R.string.text_notification_content))
                .icon(R.mipmap.ic_launcher)
                .channelId("keep_channel_id")
                .launchActivityClass(TransferActivity::class.java)
                .build()
            SceneAdSdk.applicationAttach(this, notificationConfig)
            // When SystemInfo.shouldDeleteChannel() is true, the "keep_channel_id" channel is
            // deleted on the UI thread 2 seconds later; errors are only printed.
            if (SystemInfo.shouldDeleteChannel() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ThreadUtils.runOnUiThreadDelayed(Runnable {
                    try {
                        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.deleteNotificationChannel("keep_channel_id")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 2000L)
            }
        }
    }

    /**
     * Returns true only in the main process, the one whose name equals packageName. A null system
     * service, an empty process list or no matching pid all give false.
     */
    private fun shouldInit(): Boolean {
        val am = getSystemService(ACTIVITY_SERVICE) ?: return false
        val processInfoList = (am as ActivityManager).runningAppProcesses
        if (processInfoList == null || processInfoList.size <= 0) {
            return false
        }
        val packageName = packageName
        val myPid = Process.myPid()
        for (info in processInfoList) {
            if (info.pid == myPid && packageName == info.processName) {
                return true
            }
        }
        return false
    }

    /**
     * 获取8组用户类型
     *
     * @return 0, 1, 2, 3, 4, 5, 6, 7
     */
    fun getEightUserType(): Int {
        try {
            // An empty phone id is replaced by a random UUID, so in that case the group can differ
            // from call to call.
            var phoneId = DeviceUtils.getPhoneId()
            if (TextUtils.isEmpty(phoneId)) {
                phoneId = UUID.randomUUID().toString()
            }
            val suffixLastChar = phoneId[phoneId.length - 1]
            // The group comes from the last character of the id; any exception is logged and gives
            // group 0.
            return getGroup(suffixLastChar)
        } catch (e: Exception) {
            LogUtils.e("8组用户分群解析错误")
        }

        return 0
    }

    /**
     * Gives A when the character code of the phone id's last character is odd: '7' (55) and 'a'
     * (97) give true, '8' (56) gives false. An exception also gives true.
     */
    fun isUserTypeA(): Boolean {
        try {
            var phoneId = DeviceUtils.getPhoneId()
            if (TextUtils.isEmpty(phoneId)) {
                phoneId = UUID.randomUUID().toString()
            }
            val suffixLastChar = phoneId[phoneId.length - 1]
            return !(suffixLastChar.toInt() % 2 == 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    private var nEightUserType = 0

    /**
     * Each check must pass. There must be an activity and no banner dialog showing. It must be the
     * main process, and SceneAdSdk must not report an offline logout. The background wait must be
     * over (needShowAd) and mCanShowStart must be true. Exactly one activity must be started, and
     * the activity must not be an Xmoss, StartActivity or OnePixelActivity screen.
     */
    private fun canJumpStartActivity(activity: Activity?): Boolean {
        return activity != null
                && !BannerDialogHelper.isShowing
                && shouldInit()
                && !SceneAdSdk.checkUserLogoutOffline()
                && needShowAd
                && mCanShowStart
                && mForegroundActivityCount == 1
                && !(activity.localClassName.contains("Xmoss")
                || activity.localClassName.contains("StartActivity")
                || activity.localClassName.contains("OnePixelActivity"))
    }

    /**
     * Set true by adRunable 10 seconds after the last activity stops; cleared on every
     * main-process resume.
     */
    private var needShowAd = false

    private fun initLogger() {
        // Consecutive log lines get different tags from AlternatingTagLogStrategy.
        val logStrategy: LogStrategy = AlternatingTagLogStrategy()
        // Logs show the thread, print no stack-trace lines and use the tag "AnimalElimination".
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .logStrategy(logStrategy)
            .showThreadInfo(true)
            .methodCount(0)
            .methodOffset(7)
            .tag("AnimalElimination")
            .build()

        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    /**
     * Used only while the privacy agreement is not accepted; UMConfigure and SceneAdSdk are only
     * pre-initialised.
     */
    private fun preInitDangerSDK() {
        UMConfigure.preInit(
            this, "YOUR_UMENG_APPKEY",
            ChannelUtils.getChannel()
        )
        UMConfigure.setLogEnabled(false)
        SceneAdSdk.preInit(this, getSceneAdParams())
    }

    /**
     * Public so it can be called again once the user agrees. Without consent it returns after
     * pre-init, and with consent it runs the full chain below.
     */
    fun initDangerSDK() {
        if (!isAgreePolicy) {
            preInitDangerSDK()
            return
        }
        initPushService()
        initBugly()
        initXmilesAdSDK()
        // Called after initXmilesAdSDK, so SceneAdSdk.init has already run.
        SceneAdSdk.updateActivityChannel(ChannelUtils.getChannel())
        initUMengSDK()
    }

    private fun initXmilesAdSDK() {
        SceneAdSdk.init(this, getSceneAdParams())
        val functionLS = SceneAdSdk.lockScreen()
        // The SDK's lock-screen function is turned off right after init.
        functionLS.setEnable(false)
        WebView(this)
    }

    private fun getSceneAdParams(): SceneAdParams {
        val noopAdListener: SceneAdSdk.do_ = object : SceneAdSdk.do_ {
            override fun do__4() {

            }
        }
        // Builds the same header the app's own requests use: buildRequestHeader is serialised with
        // Gson and parsed back into a JSONObject. Empty JSON or a JSONException gives null.
        val headerProvider = object : int_ {
            override fun do__4(): JSONObject? {
                val headerBean = buildRequestHeader()
                val headerJsonStr = Gson().toJson(headerBean)
                return if (TextUtils.isEmpty(headerJsonStr)) {
                    null
                } else {
                    try {
                        JSONObject(headerJsonStr)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }
        val channelId = ChannelUtils.getChannel()
        // Each call builds a new params object from the current channel, build code and test-mode
        // flag; preInit and init both use it.
        return SceneAdParams.builder()
            .do__17(EnvironmentUtils.isTestMode())
            .do__4(if (!EnvironmentUtils.isTestMode()) 1 else 0)
            .for__5("YOUR_AD_APP_ID_1")
            .if__5("YOUR_AD_APP_ID_2")
            .int__5("YOUR_AD_APP_ID_1")
            .return__2("YOUR_AD_APP_ID_3")
            .import__2("YOUR_AD_APP_ID_4")
            .interface__2("YOUR_AD_APP_ID_5")
            .while__2("YOUR_AD_APP_ID_6")
            .double__2("YOUR_AD_APP_SECRET")
            .c("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALyxMfPpNma9/uJRo0vWI1wrKIa7Gb5pTwqt5A9DPKGPGHP67iD4Vhde1Vx7ltuiBpjdj/ZT79bU5ut1lSGnSj0CAwEAAQ==")

            .break__2(channelId)
            .this__2(BuildConfig.buildCode)
            .void__2(channelId)
            .const__2("1.0.0")
            .if__3(1000)
            .class__2(resources?.getString(R.string.app_name))
            .do__8(noopAdListener)

            .final__2("YOUR_WECHAT_APPID")
            .throw__2("元")
            .byte__4(false)
            .char__3(false)
            .new__5(false)
            .break__3(false)
            .do__11(headerProvider)

            .if__4(BeforeLogoutHint::class.java)
            .for__4(TransferActivity::class.java)
            .do__14(ThirdPartyStatistics::class.java)
            .void__3(true)
            .do__6(UuidResultCallback())
            .do__18()
    }

    private fun initCocosLocalStorage() {
        // Only the status returned by Cocos2dxLocalStorage.init is logged; start-up goes on
        // whatever it returns.
        val nRet = Cocos2dxLocalStorage.init(this)
        Logger.d("local storage init status = $nRet")
    }

    private fun initSensorsAnalyticsSDK(isFirstOpenApp: Boolean) {
        // Runs before consent is checked, in the main process only. The shared instance must be
        // created here before the no-argument sharedInstance() call below.
        val saConfigOptions = SAConfigOptions(ApiUrls.sensorsUrl)
        saConfigOptions.enableHeatMap(false)
        saConfigOptions.enableLog(false)
        SensorsDataAPI.sharedInstance(this, saConfigOptions)
        // The distinct id is the build code followed by the phone id.
        SensorsDataAPI.sharedInstance().identify(BuildConfig.buildCode + DeviceUtils.getPhoneId())
        Analytics.registerBaseProperties(this)
        if (isFirstOpenApp) {
            // The user profile with the A/B and eight-group types is sent only on the first-ever
            // launch.
            Analytics.setUserProfile(isUserTypeA(), getEightUserType(), false)
        }
        Analytics.enableAutoTrackEvents()
    }

    private fun webviewSetPath() {
        // On Android P and above, each process other than the one named "com.tordarel.xiaoxx" gets
        // its own WebView data directory suffix, equal to its process name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if ("com.tordarel.xiaoxx" != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    /**
     * Returns the process name of the current pid, or null when the context is null or no entry
     * matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * JPush is started first; the push service starts in every channel, including the one that
     * skips JPush.
     */
    private fun initPushService() {
        initJPush()
        mIServicePush = PushServiceImpl()
        mIServicePush?.start(this)
    }

    private fun initJPush() {
        // Channel "2940004" skips JPush setup completely.
        if ("2940004" == ChannelUtils.getChannel()) {
            return
        }
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    private fun initBugly() {
        val strategy = CrashReport.UserStrategy(this)
        strategy.setAppChannel(ChannelUtils.getChannel())
        strategy.setAppVersion(DeviceUtils.getVersionName())
        strategy.setAppPackageName(packageName)
        CrashReport.setIsDevelopmentDevice(this, false)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APPID", false, strategy)
    }

    private fun initUMengSDK() {
        // 设置是否开启日志
        UMConfigure.setLogEnabled(ChannelUtils.isDebug())
        // Only Java crash logging is on; native, ANR, Pa, launch and memory logs are off. The
        // config must reach UMCrash before UMConfigure.init.
        val configuration = Bundle()
        configuration.putBoolean("enableJavaLog", true)
        configuration.putBoolean("enableNativeLog", false)
        //是否开启ANR日志收集
        configuration.putBoolean("enableANRLog", false)
        configuration.putBoolean("enablePaLog", false)
        configuration.putBoolean("enableLaunchLog", false)
        configuration.putBoolean("enableMemLog", false)
        UMCrash.initConfig(configuration)
        UMConfigure.init(
            this, "YOUR_UMENG_APPKEY",
            ChannelUtils.getChannel(), 1, ""
        )
        PlatformConfig.setWeixin("YOUR_WECHAT_APPID", "YOUR_WECHAT_APPSECRET")
        PlatformConfig.setWXFileProvider("com.tordarel.xiaoxx.fileprovider")
        MobclickAgent.setCatchUncaughtExceptions(true)
    }

    /**
     * The work runs on an io thread, off the main thread. The MIIT SDK is called only when no OAID
     * is cached; OaidListener stores the result later.
     */
    private fun initMiitSdk() {
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .subscribe {
                mOaId = PreferenceHelper.getString("oaid")
                if (TextUtils.isEmpty(mOaId)) {
                    try {
                        val nres = MdidSdkHelper.InitSdk(this, true, OaidListener)
                        Log.e("aaa", "nres = $nres")
                    } catch (e: Exception) {
                        Log.e("crash error :", e.toString())
                    }
                }
            }
    }

    fun isHandlerMessagePush(isHandlerMessagePush: Boolean) {
        mIsHandlerMessagePush = isHandlerMessagePush
    }

    /**
     * A null token is stored as "", so the header then sends an empty access_token.
     */
    fun setToken(token: String?) {
        mAccessToken = token ?: ""
    }


    /**
     * Ignores a message whose clientId is already stored, so repeated registrations keep their
     * first position; exceptions are printed and the message is dropped.
     */
    fun setPushId(pushId: PushMessage) {
        try {
            for (pushMessage in mPushList) {
                if (pushMessage.clientId == pushId.clientId) return
            }
            mPushList.add(pushId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the clientId of the most recently added message, or null when none is stored.
     */
    fun getPushId(): String? {
        if (mPushList.size > 0) {
            return mPushList[mPushList.size - 1].clientId
        }
        return null
    }

    /**
     * 通过反射替换 ActivityThread 的 mInstrumentation
     */
    private fun setIgnoreInstrumentation() {
        // Through reflection, the current ActivityThread's mInstrumentation field is set to a
        // NoopInstrumentation. Any reflection failure is printed and start-up goes on unchanged.
        try {
            val instrumentation = NoopInstrumentation()
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val activityThreadObject = activityThreadClass.getDeclaredMethod("currentActivityThread")
                .invoke(null)
            val instrumentationField = activityThreadObject.javaClass.getDeclaredField("mInstrumentation")
            instrumentationField.isAccessible = true
            instrumentationField[activityThreadObject] = instrumentation
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    /**
     * The counter rises before onActivityResumed, so the first activity back from the background
     * sees a count of 1 in canJumpStartActivity.
     */
    override fun onActivityStarted(activity: Activity) {
        mLastActivity = activity
        mForegroundActivityCount++
        isForeground = true
        BannerDialogHelper.isAppForeground = isForeground
    }

    override fun onActivityResumed(activity: Activity) {
        // canJumpStartActivity reads needShowAd before it is reset, so the start screen opens only
        // when the app was in the background for at least 10 seconds.
        if (shouldInit()) {
            if (canJumpStartActivity(activity)) {
                val intent = Intent(activity, MainGameActivity::class.java)
                intent.putExtra("justShowStart", true)
                activity.startActivity(intent)
            }
            // Cancels a pending adRunable, so a return within 10 seconds never sets needShowAd.
            TaskScheduler.remove(adRunable)
            needShowAd = false
            Analytics.trackBackToForeground()
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        mForegroundActivityCount--
        if (mForegroundActivityCount == 0) {
            BannerDialogHelper.backgroundSince = System.currentTimeMillis()
            isForeground = false
            BannerDialogHelper.isAppForeground = isForeground
            TaskScheduler.remove(adRunable)
            TaskScheduler.postDelayed(adRunable, 10 * 1000L)
            // The stored "justActivityType" is set to -1 whenever the app goes to the background.
            PreferenceHelper.putInt("justActivityType", -1)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    fun getNotchHeight(): Int {
        // Returns 0 until some activity has started; after that it uses the most recently started
        // activity, even one already stopped.
        return if (mLastActivity != null) NotchHelper.getNotchHeight(mLastActivity!!) else 0
    }

    /**
     * Posted by onActivityStopped and removed by onActivityResumed; running it marks that the
     * start screen may be shown.
     */
    private val adRunable = Runnable { needShowAd = true }


    companion object {
        /**
         * Set in onCreate; calling buildRequestHeader before then throws, since it reads instance.
         */
        lateinit var instance: AppContext

        @JvmField
        var isLiveing: Boolean = false
        /**
         * 是否同意协议
         */
        var isAgreePolicy = false

        /**
         * Loaded from preferences in onCreate, in the main process only; changed through setToken.
         */
        private var mAccessToken: String? = null

        /**
         * Filled by OaidListener or read from preferences in initMiitSdk; buildRequestHeader falls
         * back to the "oaid" preference while it is empty.
         */
        var mOaId: String? = null



        /**
         * 构建服务端请求头
         *
         * @return RequestHeader
         */
        fun buildRequestHeader(): RequestHeader {
            // OAID and SDK UUID prefer the in-memory values and fall back to the saved
            // preferences, so the header has them before the async callbacks run.
            val phoneId = DeviceUtils.getPhoneId()
            val oaid: String?
            if (TextUtils.isEmpty(mOaId)) {
                oaid = PreferenceHelper.getString("oaid")
            } else {
                oaid = mOaId
            }
            val uuid: String?
            if (TextUtils.isEmpty(mSceneSdkUUID)) {
                uuid = PreferenceHelper.getString("scene_sdk_uuid")
            } else {
                uuid = mSceneSdkUUID
            }
            val headerBean = RequestHeader()
            headerBean.access_token = mAccessToken
            headerBean.pversion = 1
            headerBean.phoneid = phoneId
            headerBean.cversion = DeviceUtils.getVersionCode()
            headerBean.cversionname = DeviceUtils.getVersionName()
            headerBean.channel = ChannelUtils.getChannel()
            headerBean.lang = DeviceUtils.getLanguage()
            headerBean.imei = DeviceUtils.getImei()
            headerBean.dpi = DeviceUtils.getDpi()
            headerBean.sys = DeviceUtils.getOsVersion()
            headerBean.phone = DeviceUtils.getPhoneModel()
            headerBean.platform = "android"
            headerBean.brand = DeviceUtils.getBrand()
            headerBean.prdid = BuildConfig.buildCode
            headerBean.phoneNumber = ""
            headerBean.deviceid = DeviceUtils.getDeviceId()
            headerBean.oaid = oaid ?: ""
            headerBean.shumeng_query_id = SceneAdSdk.getMdidInfo().cdid
            headerBean.scene_sdk_uuid = uuid ?: ""
            // The A/B and eight-group values are computed again on each call; with an empty phone
            // id they can vary between calls.
            headerBean.ab_user_type = if (instance.isUserTypeA()) "A" else "B"
            headerBean.eight_user_type = instance.getEightUserType()
            // The push fields stay unset when no push message has been stored.
            if (instance.mPushList.size > 0) {
                headerBean.gt_cid = instance.mPushList[0].clientId ?: ""
                headerBean.gt_type = instance.mPushList[0].type
            }

            return headerBean
        }

        /**
         * Written by UuidResultCallback together with the "scene_sdk_uuid" preference.
         */
        var mSceneSdkUUID: String? = null
    }


    private val mUserTypeList = arrayOf("08", "19", "2a", "3b", "4c", "5d", "6e", "7f")
    /**
     * Digits map to their value mod 8, and letters of either case to 10 to 35 mod 8. Examples: '7'
     * gives 7, 'a' gives 10 % 8 = 2, 'f' gives 15 % 8 = 7, 'Z' gives 35 % 8 = 3. Any other
     * character gives 0.
     */
    private fun getGroup(suffixLastChar: Char): Int {
        return if ('0' <= suffixLastChar && '9' >= suffixLastChar) {
            (suffixLastChar - '0') % 8

        } else if ('a' <= suffixLastChar && 'z' >= suffixLastChar) {
            (suffixLastChar + 10 - 'a') % 8
        } else if ('A' <= suffixLastChar && 'Z' >= suffixLastChar) {
            (suffixLastChar + 10 - 'A') % 8
        } else 0
    }

    private class AlternatingTagLogStrategy : LogStrategy {
        private var tagIndex = 0
        private val tags = arrayOf(". ", " .")

        override fun log(priority: Int, tag: String?, message: String) {
            // The index flips between 0 and 1 on every call, so lines take turns using ". " and "
            // ." before the tag; a null tag throws.
            tagIndex = tagIndex xor 1
            Log.println(priority, tags[tagIndex] + tag!!, message)
        }
    }

    object LiveFlagSetter : Runnable {
        override fun run() {
            isLiveing = true
        }
    }

    class UuidResultCallback : UuidCallback {
        override fun onResult(resultType: Int, uuid: String?) {
            Log.i("xgaxc", "resultType = $resultType uuid = $uuid")
            // A result type of 3 or an empty uuid is ignored, and the cached UUID stays as it was.
            if (resultType != 3 && !TextUtils.isEmpty(uuid)) {
                mSceneSdkUUID = uuid
                PreferenceHelper.putString("scene_sdk_uuid", uuid!!)
            }
        }
    }

    private object OaidListener : IIdentifierListener {
        /**
         * Acts only when the supplier reports support. It caches and saves the OAID, then posts
         * CocosEvent(16) on EventBus. Exceptions are caught and only logged.
         */
        override fun OnSupport(success: Boolean, supplier: IdSupplier) {
            try {
                if (supplier.isSupported) {
                    mOaId = supplier.getOAID()
                    Log.e("aaa", "oaid = $mOaId")
                    PreferenceHelper.putString("oaid", mOaId!!)
                    EventBus.getDefault().post(CocosEvent(16))

                }
            } catch (e: Exception) {
                Log.e("crash error :", e.toString())
            }
        }
    }

}
