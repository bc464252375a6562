/*
 * Hosts the Cocos game page and the start (splash/ad) view in front of it, and turns numbered
 * events from the game into native actions. Launch runs init, then showStartAd, which shows the
 * start view, asks for permissions and checks for updates; the start view later calls
 * finishStartView to reveal the game. The game reports that it has loaded through an EventBus
 * event that goes through mHandler into mCallback, which sets mGameLoaded. Game music, back
 * presses and WeChat bind results go back to the AppActivity fragment on the GL thread. The state
 * flags below connect these paths, so their order matters.
 */
package com.tordarel.pyp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.navigation.findNavController

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tordarel.app.AppContext
import com.tordarel.app.R
import com.tordarel.pyp.appupdate.AppUpdateManager
import com.tordarel.pyp.bannerdialog.BannerDialogScheduler
import com.tordarel.pyp.base.BaseActivity
import com.tordarel.pyp.common.Analytics
import com.tordarel.pyp.common.ApiUrls
import com.tordarel.pyp.http.HttpManager
import com.tordarel.pyp.http.bean.AdEcpmUploadRequest
import com.tordarel.pyp.http.bean.BindWechatRequest
import com.tordarel.pyp.http.bean.HttpResult
import com.tordarel.pyp.http.bean.SetDeviceInfoResponse
import com.tordarel.pyp.http.header.BaseRequestData
import com.tordarel.pyp.ui.dialog.DMDialog
import com.tordarel.pyp.ui.widget.LoadingProgressBar
import com.tordarel.pyp.ui.widget.StartView
import com.tordarel.pyp.utils.ChannelUtils
import com.tordarel.pyp.utils.DateTimeUtils
import com.tordarel.pyp.utils.DeviceUtils
import com.tordarel.pyp.utils.DimensionUtils
import com.tordarel.pyp.utils.PermissionDeniedCallback
import com.tordarel.pyp.utils.PermissionUtils
import com.tordarel.pyp.utils.PreferenceHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_main_game.*

import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import io.reactivex.functions.Consumer
import com.tordarel.pyp.http.HttpCallback
import com.orhanobut.logger.Logger

/**
 * @desc：主界面
 */
class MainGameActivity : BaseActivity(), View.OnLongClickListener, StartView.StartViewCallback {

    /**
     * Set only by finishStartView; replayGameMusic does nothing until it is true, so music never
     * starts behind the start view.
     */
    private var mIsStartViewFinish = false
    /**
     * Tracks what was last requested of the game, not what is actually audible; replayGameMusic
     * and pauseGameMusic each check it so that neither command is sent twice in a row.
     */
    private var mIsGameMusicPlaying = false
    /**
     * Set by game event 2; once it is true, finishStartView finishes the activity instead of
     * hiding the start view and skips setDeviceInfo.
     */
    private var mIsExitGame = false
    private var mGameLoaded = false
    private val MSG_LOAD_FINISH = 3
    /**
     * Set only in showStartAd, so a launch with justShowStart does not start music from the
     * load-finished message.
     */
    private var mIsReadyForFirstLoad = false
    private var mBannerAdWorker: com.xmiles.sceneadsdk.adcore.core.do_? = null
    /**
     * Set when a replay is asked for while paused; onResume checks it and tries the replay again.
     */
    private var mNeedToReplayGameMusic = false
    private var mIsBackFromIdiomAnswer = false
    /**
     * Read from preferences in init; showStartAd clears the stored value, but this field keeps
     * true for the rest of this instance.
     */
    private var mIsFistInto = true
    /**
     * Starts true, so a replay asked for before the first onResume is deferred rather than sent.
     */
    private var mIsPaused = true
    private var mIsWechatLogin = false
    private var mJustShowStart = false
    /**
     * Set by setDeviceInfo when the server's original channel differs from mChannelId; it only
     * affects a load-finished message handled after that reply.
     */
    private var mIsChannelIdChanged = false
    private var mChannelId = ChannelUtils.getChannel()
    /**
     * Handles the game's load-finished message: marks the game loaded, restores status and
     * navigation bars, sends the user profile on first entry or after a channel change, and starts
     * music if the start flow is ready.
     */
    private val mCallback = object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.what) {
                MSG_LOAD_FINISH -> {
                    mGameLoaded = true
                    setupDebugMode()
                    ScreenUtils.setNonFullScreen(this@MainGameActivity)
                    initStatusBar()
                    BarUtils.setNavBarVisibility(this@MainGameActivity, false)
                    if (mIsFistInto || mIsChannelIdChanged) {
                        Analytics.setUserProfile(AppContext.instance.isUserTypeA(),AppContext.instance.getEightUserType(), true)
                    }
                    // replayGameMusic still applies its own checks for whether the start view is
                    // finished and whether the activity is paused.
                    if (!mIsGameMusicPlaying && mIsReadyForFirstLoad) {
                        replayGameMusic()
                    }
                    Analytics.trackIntoGame("成功进入游戏首页")
                }
            }
            return true
        }
    }
    /**
     * The activity keeps mCallback in a strong field, so the weak reference inside the handler
     * stays valid for as long as this activity does.
     */
    private val mHandler = WeakCallbackHandler(mCallback)

    // Holds the callback weakly; messages 1 and 2 are re-sent periodically
    private class WeakCallbackHandler(callback: Handler.Callback) : Handler() {
        private val callbackRef = WeakReference<Handler.Callback>(callback)

        override fun handleMessage(msg: Message?) {
            if (msg == null) return
            // Inside run the receiver is the callback, so handleMessage goes to mCallback, while
            // sendEmptyMessageDelayed and removeCallbacksAndMessages still go to this handler.
            callbackRef.get()?.run {
                handleMessage(msg)
                // Message 1 repeats every 2000 ms and message 2 every 1000 ms until another
                // message arrives. Any other code, including MSG_LOAD_FINISH (3), clears every
                // pending message and posted runnable on this handler.
                when (msg.what) {
                    1 -> {
                        sendEmptyMessageDelayed(msg.what, 2000)
                    }
                    2 -> {
                        sendEmptyMessageDelayed(msg.what, 1000)
                    }
                    else -> {
                        removeCallbacksAndMessages(null)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_game
    }

    override fun beforeContentView() {
        // Registered before the content view exists, and unregistered only in onDestroy, so game
        // events that arrive during setup are still delivered.
        EventBus.getDefault().register(this)
        overridePendingTransition(0, 0)
        hideVirtualButton()
        initDisplayCutout()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Defaults to true, so a fresh install counts as the first entry until showStartAd stores
        // false.
        mIsFistInto = PreferenceHelper.getBoolean("isFirstInto", true)
        mJustShowStart = intent.getBooleanExtra("justShowStart", false)
        mIsWechatLogin = !TextUtils.isEmpty(PreferenceHelper.getString("access_token"))
        // Always written, so an intent without the extra resets the stored type to -1.
        PreferenceHelper.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        Analytics.trackUserBehavior("启动页")
        // A normal launch runs the full start sequence. With justShowStart, only the start view is
        // shown, and it is hidden when a jump type was stored.
        if (!mJustShowStart) {
            showStartAd()
            notifyChannel()
            checkUserLogout()
        } else {
            if (PreferenceHelper.getInt("justActivityType", -1) != -1) {
                sv_main_start.visibility = View.GONE
            }
            sv_main_start.onUserVisibilityChanged(true)
        }
        PreferenceHelper.putLong("app_start_time", System.currentTimeMillis())
        if (mIsFistInto) {
            PreferenceHelper.putLong("app_first_start_time", System.currentTimeMillis())
        }
        // Runs on both branches, after the start timestamps are stored.
        BannerDialogScheduler.start()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Shows the start view again and pauses music. Unlike init, the stored jump type is
        // overwritten only when the new intent carries one.
        showAd()
        if (intent != null && intent.getIntExtra("justActivityType", -1) != -1) {
            PreferenceHelper.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        }
    }

    override fun onPause() {
        super.onPause()
        mIsPaused = true
        sv_main_start.markInactive()
    }

    override fun onResume() {
        super.onResume()
        mIsPaused = false
        // Game event 10 turns showing the start view off while the game is loaded; returning to
        // this activity turns it back on.
        if (mGameLoaded) {
            AppContext.instance.setCanShowStart(true)
        }
        sv_main_start.markActive()
        // Delayed by 500 ms so that the bars are reset after the window has settled from resume.
        sv_main_start.postDelayed({
            initStatusBar()
            BarUtils.setNavBarVisibility(this, false)
        }, 500)
        hideVirtualButton()
        // Runs before the music replay, so the game learns about the return from the idiom answer
        // first.
        sendBackFromIdiomAnswer()
        if (mNeedToReplayGameMusic) {
            replayGameMusic()
        }

        LogUtils.e("BannerDialog", "跳转类型：" + PreferenceHelper.getInt("justActivityType", -1))
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideVirtualButton()
        }
    }

    override fun onBackPressed() {
        // Once the game is loaded, the game handles the back press itself on the GL thread, and
        // the activity is not finished here; event 20 from the game goes through this same path.
        if (mGameLoaded) {
            val fragment =
                getFragment(
                    AppActivity::class.java
                )
            if (fragment != null && fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread { fragment.onGameBackPressed() }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for request code 1000 finishes the activity without forwarding the
        // result. All other results go to UMShareAPI, which the WeChat authorization in authWechat
        // relies on.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish()
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showStartAd() {
        // Marks the start flow as ready so that the load-finished message may start music.
        mIsReadyForFirstLoad = true
        // Agreement is recorded and the SDK initialised only once per process, and the choice is
        // also stored in preferences.
        if (!AppContext.isAgreePolicy) {
            AppContext.isAgreePolicy = true
            AppContext.instance.initDangerSDK()
            PreferenceHelper.putBoolean("isAgreePrivacyAgreement", true)
        }
        // The progress bar is started 500 ms later and is looked up again at that point;
        // onAdLoaded or finishStartView stops it.
        findViewById<LoadingProgressBar>(R.id.lpb_start_loading)
            ?.postDelayed({ findViewById<LoadingProgressBar>(R.id.lpb_start_loading)?.start() }, 500)
        showAd()
        showMainGamePage()
        requestPermission()
        // Stores false so later launches are not treated as the first entry; mIsFistInto itself
        // stays true for this session.
        if (mIsFistInto) {
            PreferenceHelper.putBoolean(
                "isFirstInto",
                false
            )
        }
    }

    private fun hideVirtualButton() {
        DeviceUtils.hideVirtualButton(this)
        // Hides the buttons both through the native view helper and through the Cocos utility.
        Utils.hideVirtualButton()
    }

    private fun sendBackFromIdiomAnswer() {
        // Clears the flag before notifying the game, so each return is reported only once.
        if (mGameLoaded && mIsBackFromIdiomAnswer) {
            mIsBackFromIdiomAnswer = false
            val fragment =
                getFragment(
                    AppActivity::class.java
                )
            if (fragment != null && fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread { fragment.backFromIdiomAnswer() }
            }
        }
    }

    private fun setDeviceInfo() {
        HttpManager.postJson("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
            override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                // A missing channel is treated as empty, which leaves mChannelId and the stored
                // channel unchanged. Example: mChannelId "A" and a reply "B" give
                // mIsChannelIdChanged true and mChannelId "B"; a reply "A" gives false.
                val originnalChannel = data.data.originalChannel ?: ""
                if (!TextUtils.isEmpty(originnalChannel)) {
                    mIsChannelIdChanged = (mChannelId != originnalChannel)
                    mChannelId = originnalChannel
                    PreferenceHelper.setOriginalChannel(originnalChannel)
                }
            }

        }, null, false)
    }

    private fun checkUserLogout() {
        SceneAdSdk.checkUserLogout(this)
        SceneAdSdk.checkUserLogoutOffline()
    }

    private fun requestPermission() {
        // On this channel, a user who was already refused skips both the permission request and
        // checkAppUpdate, and the start view is simply told it is visible.
        if (ChannelUtils.getChannel() == "2940004" && PreferenceHelper.getBoolean("userPermissionType", false)) {
            sv_main_start.onUserVisibilityChanged(true)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onDenied(object : PermissionDeniedCallback {
                    override fun onDenied(permissions: Array<out String>, activity: Activity) {
                        sv_main_start.onUserVisibilityChanged(true)
                        startAppSettings()
                        toast("缺少必要权限，请在设置中允许")
                    }
                })
                .onResult {
                    // A refusal is stored so that the early return above can apply on later
                    // launches. A grant posts the device info, and the reply is ignored.
                    if (!it) {
                        PreferenceHelper.putBoolean("userPermissionType", true)
                        toast("权限申请失败")
                    } else {
                        HttpManager.postJson("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
                            override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                            }
                        })
                    }
                    // The update check runs whether or not permission was granted.
                    checkAppUpdate()
                }
                .start(this)
        } else {
            checkAppUpdate()
        }
    }

    private fun checkAppUpdate() {
        // Runs once the update check completes. If the start view had already finished while
        // waiting, finishStartView is called here, since no other call would come.
        AppUpdateManager.getInstance().checkUpdate(this) {
            sv_main_start.onUserVisibilityChanged(true)
            if (sv_main_start.isFinished()) {
                finishStartView()
            }
        }
    }

    private fun showAd() {
        // Guards against being called through onNewIntent while the activity is closing.
        if (isFinishing || isDestroyed) return
        // Music is paused 100 ms after the start view is shown, and only if the game was marked as
        // playing.
        sv_main_start?.postDelayed({ pauseGameMusic() }, 100)
        sv_main_start.setFirstInto(mIsFistInto)
        sv_main_start.visibility = View.VISIBLE
        // Registers this activity so that the start view calls finishStartView and onAdLoaded.
        sv_main_start.setFinishStartViewCallback(this)
        sv_main_start.attach(this)
        if (!mJustShowStart) {
            SceneAdSdk.preLoadAd()
        }
    }

    private fun showMainGamePage() {
        // Pops the navigation graph back one step inside the fragment_main host.
        findNavController(R.id.fragment_main).navigateUp()
    }

    private fun initDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // Lets the window extend into the display cutout along the short edges, on Android P
            // and later.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    private fun notifyChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    private fun createNotificationChannel() {
        try {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Android keeps a channel's settings fixed once it is created, so the channel with id
            // "1000" is configured only the first time it is missing. Failures are printed and
            // otherwise ignored.
            if (notificationManager.getNotificationChannel("1000") == null) {
                val channel =
                    NotificationChannel("1000", "西瓜消消消", NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(true)
                channel.description = "西瓜消消消通知"
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.setShowBadge(true)
                channel.lightColor = 0xFF00FF00.toInt()
                notificationManager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun authWechat() {
        Analytics.trackUserBehavior("点击【微信登录】")
        // If WeChat is not installed, the game gets no success or failure callback; only a toast
        // is shown and the analytics event is sent.
        if (!UMShareAPI.get(applicationContext).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            toast(R.string.toast_wechat_not_install)
            Analytics.trackUserBehavior("微信登录失败")
            return
        }
        UMShareAPI.get(applicationContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(share_media: SHARE_MEDIA, action: Int, map: MutableMap<String, String>) {
                // Missing keys become empty strings, so the bind request always receives five
                // non-null values.
                val unionId = map["uid"] ?: ""
                //表示用户唯一标识
                val wechatId = map["openid"] ?: ""
                val nickname = map["name"] ?: ""
                val gender = map["gender"] ?: ""
                val avatar = map["iconurl"] ?: ""

                // Maps the returned gender text to a code: "男" gives "1", "女" gives "2", and
                // anything else, including an empty string, gives "0".
                var sex = "0"
                when (gender) {
                    "男" -> sex = "1"
                    "女" -> sex = "2"
                }
                requestBindWechat(unionId, nickname, wechatId, sex, avatar)
                // Drops the stored WeChat authorization right after the bind request is sent; the
                // bind result arrives later through requestBindWechat.
                UMShareAPI.get(applicationContext).deleteOauth(this@MainGameActivity, SHARE_MEDIA.WEIXIN, null)
            }

            override fun onCancel(share_media: SHARE_MEDIA, action: Int) {
                Analytics.trackUserBehavior("微信登录取消授权")
                toast(R.string.toast_authorization_cancel)
                bindWechatFailed()
            }

            override fun onError(share_media: SHARE_MEDIA, action: Int, t: Throwable) {
                toast(getString(R.string.toast_authorization_fail))
                bindWechatFailed()
                Analytics.trackUserBehavior("微信登录失败")
            }

            override fun onStart(share_media: SHARE_MEDIA) {
            }
        })
    }

    private fun requestBindWechat(
        unionId: String,
        nickname: String,
        wechatId: String,
        sex: String,
        avatar: String
    ) {
        HttpManager.postJson(
            "/amuse-account/api/user/bindWeChat",
            BindWechatRequest(
                unionId,
                nickname,
                wechatId,
                sex,
                avatar
            ),
            object : HttpCallback<HttpResult<Any?>>() {
                override fun onSuccess(data: HttpResult<Any?>) {
                    // Code 0 means success. A non-zero code with a message shows the message and
                    // tells the game the bind failed. A non-zero code without a message is only
                    // tracked, and the game receives no callback.
                    if (data.code == 0) {
                        bindWechatSuccess()
                        Analytics.trackUserBehavior("微信登录成功")
                    } else {
                        if (!TextUtils.isEmpty(data.message)) {
                            toast(data.message)
                            bindWechatFailed()
                            Analytics.trackUserBehavior("微信登录失败（${data.message}）")
                        } else {
                            Analytics.trackUserBehavior("微信登录失败")
                        }
                    }
                }
            },
            Consumer { t ->
                t.printStackTrace()
                Logger.e("get accessToken fail = $t")
                toast(R.string.toast_bind_wechat_fail)
                bindWechatFailed()
                Analytics.trackUserBehavior("微信登录失败（${t.localizedMessage}）")
            }, true
        )
    }

    private fun bindWechatSuccess() {
        val fragment =
            getFragment(
                AppActivity::class.java
            )
        // The game is notified only when the fragment is attached; otherwise the result is
        // dropped.
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.bindWechatSuccess() }
        }
    }

    private fun bindWechatFailed() {
        val fragment =
            getFragment(
                AppActivity::class.java
            )
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.bindWechatFailed() }
        }
    }

    private fun replayGameMusic() {
        // Does nothing while music is marked as playing or the start view has not finished. While
        // paused, it only sets the deferral flag that onResume checks.
        if (!mIsGameMusicPlaying && mIsStartViewFinish) {
            if (mIsPaused) {
                mNeedToReplayGameMusic = true
                return
            }
            mNeedToReplayGameMusic = false
            // The flag is set before the fragment check, so a missing fragment still counts as
            // playing.
            mIsGameMusicPlaying = true
            val fragment =
                getFragment(
                    AppActivity::class.java
                )
            if (fragment != null && fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread { fragment.replayGameMusic() }
            }
        }
    }

    private fun pauseGameMusic() {
        // Clearing the flag here is what lets a later replayGameMusic go through.
        if (!mIsGameMusicPlaying) return
        mIsGameMusicPlaying = false
        val fragment =
            getFragment(
                AppActivity::class.java
            )
        if (fragment != null && fragment.isAdded) {
            Cocos2dxHelper.runOnGLThread { fragment.pauseGameMusic() }
        }
    }

    // Event codes are sent from the Cocos game
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCocosEvent(cocosEvent: CocosEvent?) {
        cocosEvent ?: return
        when (cocosEvent.what) {
            1 -> {
                // Goes through mHandler so that mCallback runs and any repeating messages are
                // cleared.
                mHandler.sendEmptyMessage(MSG_LOAD_FINISH)
            }
            2 -> {
                // Also makes finishStartView finish the activity if the start view is still
                // showing.
                mIsExitGame = true
                runOnUiThread {
                    // The timestamp is stored before the call, which limits this branch to once
                    // per calendar day. Both listener methods finish the activity, so the exit
                    // completes either way once the call reports back.
                    if (!DateTimeUtils.isToday(PreferenceHelper.getLong("lastShowGDTInstallTime"))) {
                        PreferenceHelper.putLong("lastShowGDTInstallTime", System.currentTimeMillis())
                        com.xmiles.sceneadsdk.gdtcore.apk.if_.do__4(object : com.xmiles.sceneadsdk.gdtcore.apk.do_ {
                            override fun if__3(type: GdtApkType.Type) {
                                Log.i("GdtApkManageraaa", "activation type = ${type.ordinal}")
                                finish()
                            }

                            override fun do__4(type: GdtApkType.Type) {
                                Log.i("GdtApkManager", "cancel type = ${type.ordinal}")
                                finish()
                            }
                        })
                    } else {
                        finish()
                    }
                }
            }
            10 -> {
                // Before the game has loaded the event is ignored.
                if (mGameLoaded) {
                    AppContext.instance.setCanShowStart(false)
                }
            }
            6 -> authWechat()
            25 -> {
                // The data must be a Double; any other type throws ClassCastException here on the
                // main thread.
                val price = cocosEvent.data as Double
                HttpManager.postObject("/amuse-account/api/watchAdVideo/adStat", AdEcpmUploadRequest(price, 1), true)
            }
            11 -> {
                runOnUiThread {
                    startActivity(Intent(this, CustomerServiceActivity::class.java))
                }
            }
            17 -> {
                runOnUiThread {
                    SceneAdSdk.openLogoutPage(this)
                }
            }
            18 -> {
                runOnUiThread {
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("htmlUrl", ApiUrls.getUserAgreementUrl())
                    // A new-task flag on a start from an activity context opens the page as a
                    // separate task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            19 -> {
                runOnUiThread {
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("htmlUrl", ApiUrls.getPrivacyPolicyUrl())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            23 -> {
                runOnUiThread {
                    val intent = Intent(this, CommonWebViewActivity::class.java)
                    intent.putExtra("htmlUrl", ApiUrls.getWithdrawRuleUrl())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            22 -> {
                runOnUiThread {
                    val intent = Intent(this, ShareActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            20 -> {
                runOnUiThread {
                    onBackPressed()
                }
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.tv_debug_mode -> {
                // The first button does nothing, and the second hides the long-pressed debug view.
                // Returning true consumes every long press, including those on other views.
                DMDialog(this@MainGameActivity, View.OnClickListener { }, View.OnClickListener { v?.visibility = View.GONE }).show()
            }
        }
        return true
    }

    override fun finishStartView() {
        mIsStartViewFinish = true
        // Music is replayed 500 ms later only when the game has loaded and is silent. Otherwise,
        // including when the game is loaded and already playing, the navigation is popped back
        // instead.
        if (mGameLoaded && !mIsGameMusicPlaying) {
            sv_main_start?.postDelayed({ replayGameMusic() }, 500)
        } else {
            showMainGamePage()
        }
        // The device info that setDeviceInfo fetches here is what decides the channel-change flag.
        if (!mIsExitGame) setDeviceInfo()

        findViewById<LoadingProgressBar>(R.id.lpb_start_loading)?.stop()
        if (sv_main_start != null) {
            if (mIsExitGame) {
                finish()
            } else {
                sv_main_start.visibility = View.GONE
            }
        }
    }

    /**
     * Stops the progress bar as soon as the start view reports that its ad has loaded.
     */
    override fun onAdLoaded() {
        findViewById<LoadingProgressBar>(R.id.lpb_start_loading)?.stop()
    }

    private fun setupDebugMode() {
    }

    /**
     * 加载横幅广告
     */
    private fun loadBannerAd() {
        // Does nothing without a stored access token. The banner container is shown before the ad
        // loads.
        if (TextUtils.isEmpty(PreferenceHelper.getString("access_token"))) return
        fl_bottom_banner.visibility = View.VISIBLE
        val adWorkerParams = com.xmiles.sceneadsdk.adcore.core.AdWorkerParams()
        adWorkerParams.bannerContainer = findViewById<FrameLayout>(R.id.fl_bottom_banner)
        mBannerAdWorker = com.xmiles.sceneadsdk.adcore.core.do_(
            this,
            SceneAdRequest("2136"),
            adWorkerParams,
            object : com.xmiles.sceneadsdk.adcore.ad.listener.if_() {
                override fun onAdLoaded() {
                    mBannerAdWorker?.do__16(this@MainGameActivity)
                }

                override fun onAdShowed() {
                    // Posted so that measuredHeight is read after layout. The height is capped at
                    // 55dp and the width is set to the screen width. For example, on a 3x screen,
                    // where dp(55f) is 165 px, a measured 200 px becomes 165 px, while 120 px
                    // stays 120 px.
                    mBannerAdWorker?.import__2()?.bannerContainer?.let {
                        it.post {
                            val bannerHeight = it.measuredHeight
                            val maxHei = DimensionUtils.dp(55f)
                            val botBannerHeight = if (bannerHeight > maxHei) maxHei else bannerHeight
                            val params = it.layoutParams
                            params.width = DimensionUtils.screenWidth()
                            params.height = botBannerHeight
                            it.layoutParams = params
                        }
                    }
                }

                override fun onAdFailed(msg: String?) {
                    // Failures are only logged, and the container stays visible.
                    Log.i("luckyMoney", "onAdFailed 2136 msg = $msg")
                }
            })
        mBannerAdWorker?.const__2()
    }
}
