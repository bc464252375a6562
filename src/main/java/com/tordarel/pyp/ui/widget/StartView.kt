/*
 * Hosts the splash screen's ad and decides when to tell the host, through StartViewCallback, that
 * the splash can be dismissed. attach() stores the activity and loads the ad into the container.
 * The ad listener then sets flags and either finishes at once or waits until
 * onUserVisibilityChanged reports that the view is visible again. One Handler carries both a
 * 30-second timeout and a 100 ms delayed finish, and each post first clears the handler's other
 * callbacks, so only the latest one is pending. All finishing goes through finishIfPossible, which
 * fires only while the activity is alive and this view is visible.
 */
package com.tordarel.pyp.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.tordarel.app.R
import com.tordarel.pyp.common.Analytics
import com.tordarel.pyp.http.HttpManager
import com.tordarel.pyp.http.bean.UploadEcpmRequest
import com.xmiles.sceneadsdk.adcore.ad.listener.if_
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.do_
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.orhanobut.logger.Logger
import java.util.HashMap

class StartView : FrameLayout {

    /**
     * Calls are null-safe, so ad events that arrive before setFinishStartViewCallback are not
     * reported to the host.
     */
    private var finishCallback: StartViewCallback? = null

    private var activity: Activity? = null
    private var adContainer: FrameLayout? = null                  // 广告容器
    private var adWorker: do_? = null             // 广告对象

    private var pendingShow = false                               // 是否在等待展示
    private var active = false                                    // 是否处于激活状态
    private var adLoaded = false                                  // 广告加载成功
    private var adClicked = false                                 // 是否点击了广告
    private var finished = false                                  // 广告已关闭，等待可见时结束启动页
    private var adClosed = false                                  // 广告是否关闭
    private var visibleToUser = false                             // 是否对用户可见
    private var viewCache: HashMap<Int, View>? = null

    private var firstLoad = false

    private val timeoutMillis = 30 * 1000L                        // 超时30秒
    private val delayMillis = 100L                                // 延迟100毫秒退出，给用户反应的过程

    /**
     * Handler() binds to the looper of the thread that constructs the view, and the timeout and
     * delayed-finish runnables run on that thread.
     */
    private val handler = Handler()


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adWorker?.native__2()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_start, this, true)
        adContainer = findViewById<FrameLayout>(R.id.fl_ad_container)
    }

    fun attach(activity: Activity) {
        this.activity = activity

        // Loading starts right away, so the callback should be set before attach to receive
        // onAdLoaded.
        loadAd(activity)
    }

    fun setFinishStartViewCallback(callback: StartViewCallback) {
        this.finishCallback = callback
    }

    /**
     * When the ad closed or failed while the app was in the background, adClosed is still true
     * here, and finishing happens as soon as the view is visible again.
     */
    fun onUserVisibilityChanged(visible: Boolean) {
        this.visibleToUser = visible
        // 前台-->后台后，adClosed回调确定广告是关闭或者广告播放完成
        if (visibleToUser && adClosed) {
            finishIfPossible()
        }
    }

    fun setFirstInto(isFirst: Boolean) {
        firstLoad = isFirst
    }

    fun markInactive() {
        active = false
    }

    fun markActive() {
        if (pendingShow && visibility == VISIBLE) { // 广告再展示前app切换至后台，再激活，则直接调用finish
            markReadyOrFinish()
        }
        active = true
    }

    fun isFinished() = finished

    private fun loadAd(activity: Activity) {
        // When hidden, nothing is loaded and no timeout is posted, so this view never finishes on
        // its own.
        if (visibility != VISIBLE) {
            Logger.i("*** 启动页已隐藏，无法展示广告")
            return
        }
        // Clears any earlier timeout or delayed finish before a fresh timeout is armed.
        handler.removeCallbacksAndMessages(null)
        // 超时. adClosed is set as in onAdFailed, so a timeout while hidden finishes the page once
        // it is visible.
        handler.postDelayed({
            adClosed = true
            scheduleFinish()
        }, timeoutMillis)
        // Empties the container so a reload does not stack a second ad on top of the first.
        adContainer?.removeAllViews()
        val adPosition = getStartAdPosition()
        val params = AdWorkerParams()
        params.setBannerContainer(adContainer)
        adWorker = do_(activity, SceneAdRequest(adPosition), params, object : if_() {
            override fun onAdLoaded() {
                Logger.i("*** onAdLoaded")
                adLoaded = true
                finishCallback?.onAdLoaded()
                adWorker?.do__16(activity)
            }

            override fun onAdFailed(msg: String?) {
                Logger.i("*** onAdFailed = $msg")
                adClosed = true
                scheduleFinish()
                // The same call is made with 0 here and with 1 in onAdShowed.
                Analytics.trackSceneAdResult(1, "启动页", adPosition, 0)
            }

            override fun onAdClicked() {
                Logger.i("*** onAdClicked")
                adClicked = true
                Analytics.trackAppExposureClick("启动页开屏广告", "", 5, adPosition, 1)
            }

            override fun onAdShowed() {
                Logger.i("*** onAdShowed")
                // 展示回调，直接替代onAdLoaded
                adLoaded = true
                // Showing cancels the 30-second timeout, so from here on only a close or
                // video-finish event ends the splash.
                handler.removeCallbacksAndMessages(null)
                adWorker?.let {
                    it.boolean__2()?.let {adInfo ->
                        val obtainPrice = adInfo.for__3()
                        // The price is uploaded only when it is positive.
                        if (obtainPrice > 0) {
                            HttpManager.postObject("/callshow-account/api/user/openScreenECPM",
                                UploadEcpmRequest(obtainPrice)
                            )
                        }
                    }
                }
                Analytics.trackUserBehavior("开屏")
                Analytics.trackAppExposure("启动页开屏广告", "", 5, adPosition, 1)
                Analytics.trackSceneAdResult(1, "启动页", adPosition, 1)
            }
            override fun onAdClosed() {
                Logger.i("*** onAdClosed")
                adClosed = true
                // When hidden, finished makes isFinished() true, and the still-set adClosed lets
                // onUserVisibilityChanged(true) finish the page later.
                if (visibleToUser) {
                    finishIfPossible()
                } else {
                    finished = true
                }
            }

            override fun onVideoFinish() {
                Logger.i("*** onVideoFinish")
                adClosed = true
                if (visibleToUser) {
                    finishIfPossible()
                } else {
                    finished = true
                }
            }
        })
        adWorker?.const__2()
    }

    /**
     * The first call only records pendingShow, and the next call finishes.
     */
    private fun markReadyOrFinish() {
        if (pendingShow) {
            finishIfPossible()
        } else {
            pendingShow = true
        }
    }

    private fun scheduleFinish() {
        // Does nothing while hidden. When visible, adClosed is reset so a later visibility change
        // cannot trigger a second finish after this delayed one.
        if (visibleToUser) {
            adClosed = false
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                finishIfPossible()
            }, delayMillis)
        }
    }

    private fun finishIfPossible() {
        activity?.let {
             if (!it.isDestroyed && !it.isFinishing && visibility == VISIBLE) {
                 // The finished flag is cleared as the host is told to dismiss the splash.
                 finished = false
                 finishCallback?.finishStartView()
             }
        }
    }

    private fun getStartAdPosition() = "20017"

    /**
     * The map is created on first use, and a view found once is returned from it afterwards until
     * clearViewCache.
     */
    fun findViewCached(id: Int): View? {
        return (viewCache ?: HashMap<Int, View>().also {
            viewCache = it
        }).getOrPut(id) {
            findViewById(id)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    interface StartViewCallback {
        fun onAdLoaded()

        fun finishStartView()
    }
}
