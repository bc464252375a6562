/*
 * Checks how the main game activity reacts to Cocos events posted on the default EventBus. It also
 * covers app-wide pieces set up at launch: push ids, oaid and uuid storage, user groups from the
 * device id, Sensors tracking and EventPipeline. setUp resets shared state and starts the
 * in-process server before each test. post() sends an event and idles the main looper so its
 * handling has run before assertions. Tracking is checked by filtering the queued Sensors events
 * that sensorsEvents returns.
 */
package com.tordarel.app

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import com.bun.miitmdid.core.MdidSdkHelper
import com.tordarel.pyp.common.ApiUrls
import com.tordarel.pyp.common.EventPipeline
import com.tordarel.pyp.push.bean.PushMessage
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.utils.PreferenceHelper
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GameEventsTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestState.reset()
        AppDriver.startServer()
    }

    /**
     * Reaches the game as the primary navigation fragment inside fragment_main's child manager.
     * The !! and the cast make a test fail at once if that fragment is missing or of another type.
     */
    private fun game(activity: MainGameActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_main)!!
        .childFragmentManager.primaryNavigationFragment as AppActivity

    private fun post(what: Int) {
        EventBus.getDefault().post(CocosEvent(what))
        AppDriver.idle()
    }

    /**
     * True when any queued "track" event has this name and a property key equal to value.
     * optString gives an empty string for a missing key, so an absent property never matches a
     * non-empty value.
     */
    private fun tracked(event: String, key: String, value: String) = sensorsEvents("track").any {
        it.optString("event") == event && it.getJSONObject("properties").optString(key) == value
    }

    @Test
    fun theLoadedGameGetsItsMusicAndBackPresses() {
        val activity = AppDriver.coldStart().get()
        // Advancing 600 ms of fake main-looper time lets delayed start-up work run before the
        // music state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(game(activity).musicPlaying)
        AppDriver.waitUntil { tracked("JinRuYouXi", "jinru_zhuangtai", "成功进入游戏首页") }
        // Event 20 plus the single onBackPressed leave the game counting two back presses, and the
        // activity does not finish.
        post(20)
        activity.onBackPressed()
        assertEquals(2, game(activity).backPresses)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun exitPromptsForAdAppsOnceADayThenFinishes() {
        val first = AppDriver.coldStart().get()
        post(2)
        assertTrue(first.isFinishing)
        // The first exit stores a positive time under this key. A second exit in the same run must
        // finish without rewriting it.
        val shownAt = PreferenceHelper.getLong("lastShowGDTInstallTime")
        assertTrue(shownAt > 0)
        val second = AppDriver.coldStart().get()
        // The older activity is finished and a few milliseconds pass, so any rewrite would store a
        // different time and break the equality below.
        first.finish()
        Thread.sleep(5)
        post(2)
        assertTrue(second.isFinishing)
        assertEquals(shownAt, PreferenceHelper.getLong("lastShowGDTInstallTime"))
    }

    @Test
    fun event10BlocksTheReturnStartScreenUntilTheNextResume() {
        val controller = AppDriver.coldStart()
        post(10)
        // canShowStart turns false on event 10 and back to true on the activity's next pause and
        // resume.
        assertFalse(AppContext.instance.canShowStart())
        controller.pause().resume()
        assertTrue(AppContext.instance.canShowStart())
    }

    @Test
    fun webPagesAndTheLogoutPageOpenFromTheGame() {
        AppDriver.coldStart()
        // Each pair holds an event code and the URL that event must open in CommonWebViewActivity
        // under the htmlUrl extra.
        val urls = listOf(18 to ApiUrls.getUserAgreementUrl(), 19 to ApiUrls.getPrivacyPolicyUrl(), 23 to ApiUrls.getWithdrawRuleUrl())
        for ((what, url) in urls) {
            post(what)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra("htmlUrl"))
        }
        // The web activity is built separately to show it loads its htmlUrl extra into the
        // WebView, which is the first child of its content view.
        val page = Robolectric.buildActivity(CommonWebViewActivity::class.java,
            android.content.Intent().putExtra("htmlUrl", ApiUrls.getPrivacyPolicyUrl())).setup().get()
        assertEquals(ApiUrls.getPrivacyPolicyUrl(), shadowOf(page.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)
            .getChildAt(0) as WebView).lastLoadedUrl)

        // Event 17 shows a dialog. Only a click on its positive button marks the user as logged
        // out offline in SceneAdSdk.
        post(17)
        val hint = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("注销账号", shadowOf(hint).title.toString())
        assertFalse(SceneAdSdk.checkUserLogoutOffline())
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertTrue(SceneAdSdk.checkUserLogoutOffline())
    }

    @Test
    fun pushRegistersAfterTheAgreementAndKeepsEachClientIdOnce() {
        // No push id exists before the cold start, and one must exist after it.
        assertEquals(null, AppContext.instance.getPushId())
        AppDriver.coldStart()
        val registered = AppContext.instance.getPushId()
        assertNotNull(registered)
        val app = AppContext.instance
        // A new id replaces the current one, and sending the earlier id again does not bring it
        // back. Yet the request header still carries the first registered id, with type 1.
        app.setPushId(PushMessage("second", 1))
        app.setPushId(PushMessage(registered, 1))
        assertEquals("second", app.getPushId())
        assertEquals(registered, AppContext.buildRequestHeader().gt_cid)
        assertEquals(1, AppContext.buildRequestHeader().gt_type)
    }

    /**
     * Collects every CocosEvent code seen on the bus. The list is copy-on-write because posts may
     * come from another thread while waitUntil reads it.
     */
    class Events {
        val codes = CopyOnWriteArrayList<Int>()

        @Subscribe
        fun on(event: CocosEvent) {
            codes += event.what
        }
    }

    @Test
    fun aSupportedOaidIsStoredAndTheUuidKeepsItsLastGoodValue() {
        // The header's oaid is empty before the MIIT SDK has reported one.
        assertEquals("", AppContext.buildRequestHeader().oaid)
        val events = Events().also { EventBus.getDefault().register(it) }
        MdidSdkHelper.setTestOaid("oaid-1")
        // initMiitSdk is private, so it is invoked through reflection. The helper reports the test
        // oaid set on the line before.
        AppContext::class.java.getDeclaredMethod("initMiitSdk").apply { isAccessible = true }.invoke(AppContext.instance)
        // Event 16 appearing on the bus is the signal to go on, so storage is checked only after
        // it.
        AppDriver.waitUntil { 16 in events.codes }
        assertEquals("oaid-1", PreferenceHelper.getString("oaid"))
        assertEquals("oaid-1", AppContext.buildRequestHeader().oaid)

        // Only code 1 with a non-empty value is kept. Code 3 and the empty string both leave
        // uuid-1 in the header and in preferences.
        val callback = AppContext.UuidResultCallback()
        callback.onResult(1, "uuid-1")
        callback.onResult(3, "uuid-2")
        callback.onResult(1, "")
        assertEquals("uuid-1", AppContext.buildRequestHeader().scene_sdk_uuid)
        assertEquals("uuid-1", PreferenceHelper.getString("scene_sdk_uuid"))
    }

    @Test
    fun trackingReachesSensorsWithTheFirstOpenProfileAndTheAdSdkEvents() {
        AppDriver.coldStart()
        // Both the start-screen behaviour event and an ad load failure at position 20017 must be
        // queued before the profile is read.
        AppDriver.waitUntil { tracked("YongHuXingWei", "xingwei_mingzi", "启动页") && tracked("ad_load_fail", "ad_position", "20017") }
        val profile = sensorsEvents("profile_set").first().getJSONObject("properties")
        // The first profile_set carries the same A/B type and group that AppContext computes.
        assertEquals(if (AppContext.instance.isUserTypeA()) "A" else "B", profile.getString("ab_user_type"))
        assertEquals(AppContext.instance.getEightUserType(), profile.getInt("eight_user_type"))
    }

    @Test
    fun userGroupsComeFromTheLastCharacterOfThePhoneId() {
        // Last character of ANDROID_ID mapped to the expected group and A/B flag. For example, '9'
        // gives 1 and A, 'Z' gives 3 and not A, and '-' gives 0 and A.
        val groups = mapOf('9' to (1 to true), 'c' to (4 to true), 'Z' to (3 to false), '0' to (0 to false), '-' to (0 to true))
        for ((last, expected) in groups) {
            // Group and flag are read right after each change of ANDROID_ID, so they must come
            // from the current id rather than a cached one.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2$last")
            assertEquals("group of $last", expected.first, AppContext.instance.getEightUserType())
            assertEquals("A/B of $last", expected.second, AppContext.instance.isUserTypeA())
        }
    }

    @Test
    fun thePipelineRunsEventsInOrderAndDropsThemAfterQuit() {
        val pipeline = EventPipeline.create("test-pipeline")
        val order = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(3)
        // The delayed task is posted first but must run last. The "first" task records its thread
        // name, which must equal the pipeline's name.
        pipeline.postDelayed(Runnable { order += "delayed"; done.countDown() }, 50)
        pipeline.post(Runnable { order += "first:" + Thread.currentThread().name; done.countDown() })
        pipeline.post(Runnable { order += "second"; done.countDown() })
        // The pipeline's own looper is advanced 100 ms so the 50 ms task becomes due. The latch
        // then waits for all three tasks.
        shadowOf(pipeline.handler.looper).idleFor(Duration.ofMillis(100))
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("first:test-pipeline", "second", "delayed"), order)
        pipeline.quit()
        assertFalse(pipeline.isActive)
        // After quit the pipeline is inactive and later posts are dropped. The sleep gives a late
        // task time to run if it would, and the list must stay at three.
        pipeline.post(Runnable { order += "late" })
        Thread.sleep(100)
        assertEquals(3, order.size)
    }
}
