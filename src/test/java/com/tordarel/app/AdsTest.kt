/*
 * Robolectric tests of the app's ad handling, in two groups. The first four tests launch the app
 * through AppDriver against a local AccountServer and set the ad SDK's test fill or silence. They
 * then check how the start ad, the permission answer and a 31-second idle decide when the start
 * view turns GONE, and whether an openScreenECPM report is sent. The remaining tests build
 * Mobvista loaders and UnsupportedAdLoader directly on a cold-started activity, steer them with
 * StandInFill, and compare the ordered callbacks a Recorder collects, along with counts of queued
 * ad_load_fail sensors events. TestState.reset runs before every test so no state carries over.
 */
package com.tordarel.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.StandInFill
import com.tordarel.pyp.ui.widget.StartView
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.IAdListener
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.do_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tordarel.pyp.xmad.MobvistaBannerLoader
import com.tordarel.pyp.xmad.MobvistaInterstitialVideoLoader
import com.tordarel.pyp.xmad.MobvistaNativeLoader
import com.tordarel.pyp.xmad.MobvistaRewardVideoLoader
import com.tordarel.pyp.xmad.MobvistaSplashLoader
import com.tordarel.pyp.xmad.UnsupportedAdLoader
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Server path of the request that reports the start ad's price; tests read the ecpm field of
     * its JSON body.
     */
    private val ecpmPath = "/callshow-account/api/user/openScreenECPM"

    @Before
    fun setUp() = TestState.reset()

    /**
     * The start flow hides this view (GONE) when it finishes, so the tests use its visibility as
     * the finish signal.
     */
    private fun startView(activity: Activity) = activity.findViewById<View>(R.id.sv_main_start)

    /** The start flow has marked the start view as seen (after the permission and update steps). */
    private fun visibleToUser(activity: Activity) =
        StartView::class.java.getDeclaredField("visibleToUser").apply { isAccessible = true }.get(startView(activity)) as Boolean

    @Test
    fun aFilledStartAdShowsReportsItsPriceAndClosingFinishesTheStartView() {
        val server = AppDriver.startServer()
        // With a fill of 8.5 the ad is already in place after one idle: the container holds
        // exactly one child and the loading bar is GONE.
        SceneAdSdk.setTestAdFill(8.5)
        val activity = AppDriver.launch().get()
        AppDriver.idle()
        val container = activity.findViewById<ViewGroup>(R.id.fl_ad_container)
        assertEquals(1, container.childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lpb_start_loading).visibility)
        // The price report leaves on a background thread, so the test polls the server log instead
        // of asserting right after idle; the delta of 0.0 demands exactly 8.5.
        AppDriver.waitUntil { server.requests(ecpmPath).isNotEmpty() }
        assertEquals(8.5, server.requests(ecpmPath)[0].body.get("ecpm").asDouble, 0.0)

        // The permission step must be answered first, because closing only finishes the start view
        // once it is visible to the user; the click on the view tagged do_.TAG_CLOSE then hides it
        // at once.
        AppDriver.answerPermissions(activity, true)
        AppDriver.waitUntil { visibleToUser(activity) }
        assertEquals(View.VISIBLE, startView(activity).visibility)
        container.findViewWithTag<View>(do_.TAG_CLOSE).performClick()
        assertEquals(View.GONE, startView(activity).visibility)
    }

    @Test
    fun anAdClosedWhileHiddenFinishesOnceVisibleAndAFreeAdReportsNoPrice() {
        val server = AppDriver.startServer()
        // A fill of 0.0 still shows a closable ad, but the test expects no ecpm request at all.
        SceneAdSdk.setTestAdFill(0.0)
        val activity = AppDriver.launch().get()
        AppDriver.idle()
        // Closed before the permission answer, the start view stays VISIBLE, and it turns GONE
        // only after the grant, so the close is held until the view is seen.
        activity.findViewById<ViewGroup>(R.id.fl_ad_container).findViewWithTag<View>(do_.TAG_CLOSE).performClick()
        assertEquals(View.VISIBLE, startView(activity).visibility)
        AppDriver.answerPermissions(activity, true)
        AppDriver.waitUntil { startView(activity).visibility == View.GONE }
        assertTrue(server.requests(ecpmPath).isEmpty())
    }

    @Test
    fun withNoAnswerTheTimeoutFinishesTheStartView() {
        AppDriver.startServer()
        // A silent SDK never answers, so only the timeout can finish the start view.
        SceneAdSdk.setTestAdSilent(true)
        val activity = AppDriver.launch().get()
        AppDriver.answerPermissions(activity, true)
        AppDriver.waitUntil { visibleToUser(activity) }
        assertEquals(View.VISIBLE, startView(activity).visibility)
        // Idling 31 seconds of virtual looper time passes the timeout: the view was VISIBLE just
        // before and is GONE right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(View.GONE, startView(activity).visibility)
    }

    @Test
    fun aTimeoutBeforeTheStartViewIsSeenFinishesItOnceSeen() {
        AppDriver.startServer()
        SceneAdSdk.setTestAdSilent(true)
        val activity = AppDriver.launch().get()
        // Here the timeout runs out before permissions are answered, yet the view stays VISIBLE
        // until the grant and only then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(View.VISIBLE, startView(activity).visibility)
        AppDriver.answerPermissions(activity, true)
        AppDriver.waitUntil { startView(activity).visibility == View.GONE }
    }

    /** Records what a loader tells the ad SDK's listener, in order. */
    private class Recorder : IAdListener {
        /**
         * Tests compare this list whole, so an extra, missing or repeated callback fails the
         * assertion.
         */
        val events = mutableListOf<String>()
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdFailed(msg: String?) { events += "failed" }
        override fun onAdShowed() { events += "shown" }
        override fun onAdShowFailed() { events += "showFailed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdClosed() { events += "closed" }
        override fun onVideoFinish() { events += "videoFinish" }
        override fun onStimulateSuccess() { events += "reward" }
        override fun onRewardFinish() { events += "rewardFinish" }
        override fun onSkippedVideo() { events += "skipped" }
    }

    /**
     * Set by started(); loader() defaults its context and banner container to these, so started()
     * must run before any loader() call.
     */
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout

    /**
     * Cold-starts the app past the start screen, then adds an empty FrameLayout to the content
     * view for banner, native and splash loaders to fill.
     */
    private fun started() {
        AppDriver.startServer()
        activity = AppDriver.coldStart().get()
        container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container)
    }

    /**
     * Calls the given constructor with the same source "Mobvista", position item "1001_2002" and
     * last argument "300" every time; only the listener, context and params vary, and params =
     * null leaves the loader without a banner container.
     */
    private fun <L : AdLoader> loader(make: (android.content.Context, AdSource, PositionConfigBean.PositionConfigItem, IAdListener, AdWorkerParams?, String) -> L,
                                       recorder: Recorder, context: android.content.Context = activity,
                                       params: AdWorkerParams? = AdWorkerParams().apply { bannerContainer = container }): L =
        make(context, AdSource("Mobvista"), PositionConfigBean.PositionConfigItem("1001_2002"), recorder, params, "300")

    /**
     * A running total over the queue, so tests read it before a load and compare against that
     * baseline plus the new failures.
     */
    private fun loadFailures() = sensorsEvents("track").count { it.optString("event") == "ad_load_fail" }

    @Test
    fun rewardVideoReportsTheRewardOnlyWhenWatchedToTheEnd() {
        started()
        // With all three flags true, the watched video must produce the full sequence from loaded
        // to closed, with reward after videoFinish.
        StandInFill.set(true, true, true)
        val watched = Recorder()
        loader(::MobvistaRewardVideoLoader, watched).apply { load(); AppDriver.idle(); show(activity); destroy() }
        assertEquals(listOf("loaded", "shown", "clicked", "videoFinish", "reward", "rewardFinish", "closed"), watched.events)
        // With only the first flag true the ad still loads and shows, but the viewer skips, so no
        // videoFinish, reward or rewardFinish is reported.
        StandInFill.set(true, false, false)
        val skipped = Recorder()
        loader(::MobvistaRewardVideoLoader, skipped).apply { load(); AppDriver.idle(); show(activity) }
        assertEquals(listOf("loaded", "shown", "skipped", "closed"), skipped.events)
    }

    @Test
    fun interstitialNativeAndSplashReportTheirEventsInOrder() {
        started()
        StandInFill.set(true, true, true)
        val interstitial = Recorder()
        loader(::MobvistaInterstitialVideoLoader, interstitial).apply { load(); AppDriver.idle(); show(activity) }
        // The interstitial is expected to report rewardFinish twice in a row; since the list is
        // compared exactly, a change in that count fails here.
        assertEquals(listOf("loaded", "shown", "clicked", "videoFinish", "reward", "rewardFinish", "rewardFinish", "closed"), interstitial.events)

        val native = Recorder()
        loader(::MobvistaNativeLoader, native).apply { load(); AppDriver.idle(); show(activity) }
        // The native ad's view becomes the container's first child, and clicking it reports
        // clicked.
        container.getChildAt(0).performClick()
        assertEquals(listOf("loaded", "shown", "clicked"), native.events)
        val bare = Recorder()
        // Without params there is no container; load alone reports loaded and nothing more.
        loader(::MobvistaNativeLoader, bare, params = null).apply { load(); AppDriver.idle() }
        assertEquals(listOf("loaded"), bare.events)

        // Emptied so that the splash view becomes child 0 for the click below.
        container.removeAllViews()
        val splash = Recorder()
        loader(::MobvistaSplashLoader, splash).apply { load(); AppDriver.idle(); show(activity) }
        container.getChildAt(0).performClick()
        // The test never closes the splash itself; five seconds of looper time after the click are
        // enough for closed to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("loaded", "shown", "clicked", "closed"), splash.events)
    }

    @Test
    fun bannerReportsItsEventsAndOnlyItsFirstFailure() {
        started()
        StandInFill.set(true, false, false)
        val shown = Recorder()
        loader(::MobvistaBannerLoader, shown).apply { load(); AppDriver.idle(); show(activity) }
        val banner = container.getChildAt(0)
        banner.performClick()
        // The banner view holds a child tagged "close", and clicking it reports closed.
        banner.findViewWithTag<View>("close").performClick()
        assertEquals(listOf("loaded", "shown", "clicked", "closed"), shown.events)
        container.removeAllViews()

        StandInFill.set(false, false, false)
        val failing = Recorder()
        val before = loadFailures()
        loader(::MobvistaBannerLoader, failing).apply { load(); AppDriver.idle() }
        // Sixteen seconds of virtual time let any delayed retries run, yet the listener must still
        // hear failed only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(listOf("failed"), failing.events)
        AppDriver.waitUntil { loadFailures() == before + 1 }
        // Waiting for one new ad_load_fail, then sleeping 300 ms and checking again, shows that no
        // second report arrives late from a background thread.
        Thread.sleep(300)
        assertEquals(before + 1, loadFailures())
    }

    @Test
    fun failuresMoveOnToTheNextSourceAndSplashNeedsAnActivity() {
        started()
        StandInFill.set(false, false, false)
        val chain = Recorder()
        val before = loadFailures()
        val next = loader(::UnsupportedAdLoader, chain)
        // The failing reward loader hands off to next, which also fails; the shared listener hears
        // failed once, while two ad_load_fail events are expected, one per loader.
        loader(::MobvistaRewardVideoLoader, chain).apply { setNextLoader(next); load(); AppDriver.idle() }
        assertEquals(listOf("failed"), chain.events)
        AppDriver.waitUntil { loadFailures() == before + 2 }

        StandInFill.set(true, false, false)
        val movedOn = Recorder()
        // Reversed chain: UnsupportedAdLoader goes first, and the reward loader behind it, now
        // able to load, reports loaded through the same Recorder.
        loader(::UnsupportedAdLoader, movedOn).apply { setNextLoader(loader(::MobvistaRewardVideoLoader, movedOn)); load() }
        AppDriver.idle()
        assertEquals(listOf("loaded"), movedOn.events)

        val noActivity = Recorder()
        // Given the Application instead of an Activity, the splash loader reports failed straight
        // from load, with no idle needed.
        loader(::MobvistaSplashLoader, noActivity, RuntimeEnvironment.getApplication()).load()
        assertEquals(listOf("failed"), noActivity.events)
    }
}
