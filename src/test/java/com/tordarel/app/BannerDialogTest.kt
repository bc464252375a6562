/*
 * Robolectric tests of the banner dialogs the app opens while it is in the background. RxJava's
 * computation scheduler is replaced by a TestScheduler, so timed Rx work runs only when tick()
 * advances it by 60 seconds, after which the main looper is idled. The type rules in the private
 * static BannerDialogScheduler.canShowType are called by reflection at chosen local times to check
 * background time, energy state, user age and per-slot show counts. The remaining tests follow the
 * launch path: BannerDialogActivity, or a notification when background starts are restricted,
 * leading through TransferActivity to MainGameActivity.
 */
package com.tordarel.app

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tordarel.pyp.bannerdialog.BannerDialogActivity
import com.tordarel.pyp.bannerdialog.BannerDialogHelper
import com.tordarel.pyp.bannerdialog.BannerDialogScheduler
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.activity.TransferActivity
import com.tordarel.pyp.utils.PreferenceHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BannerDialogTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Installed in setUp as the computation scheduler, so virtual time moves only through
     * advanceTimeBy.
     */
    private val timer = TestScheduler()
    private val minute = 60_000L

    @Before
    fun setUp() {
        TestState.reset()
        AppDriver.startServer()
        RxJavaPlugins.setComputationSchedulerHandler { timer }
    }

    /**
     * The method is invoked with a null receiver, so it must be static; it takes the banner type
     * as a primitive int.
     */
    private fun canShow(type: Int) = BannerDialogScheduler::class.java
        .getDeclaredMethod("canShowType", Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(null, type) as Boolean

    /** Started and played today, energy full, the app sent to the background 11 minutes ago. */
    private fun backgroundedWithFullEnergy() {
        val controller = AppDriver.coldStart()
        PreferenceHelper.putString("key_is_energy_full", "true")
        // Pausing and stopping the only activity puts the app in the background; backgroundSince
        // is then moved 11 minutes back, past the ten-minute threshold.
        controller.pause().stop()
        BannerDialogHelper.backgroundSince = System.currentTimeMillis() - 11 * minute
        // Drops the activities started during the cold start, so nextStartedActivity below can
        // only be the banner.
        shadowOf(app).clearNextStartedActivities()
    }

    private fun tick() {
        // One 60-second step of virtual Rx time, then an idle so that main-thread work posted by
        // it runs.
        timer.advanceTimeBy(60, TimeUnit.SECONDS)
        AppDriver.idle()
    }

    @Test
    fun aTickInTheBackgroundOpensTheBannerOfTheQualifyingType() {
        setLocalTime(14, 0)
        backgroundedWithFullEnergy()
        tick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BannerDialogActivity::class.java.name, intent.component!!.className)
        // At 14:00 with energy full, type 0 is chosen, and isShowing is already true once the
        // activity has been started.
        assertEquals(0, intent.getIntExtra("type", -1))
        assertTrue(BannerDialogHelper.isShowing)
    }

    @Test
    fun aLockedScreenDefersTheBannerUntilUnlock() {
        setLocalTime(14, 0)
        backgroundedWithFullEnergy()
        val keyguard = app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // While the keyguard is locked the tick starts nothing; after unlocking and broadcasting
        // ACTION_USER_PRESENT, the next tick opens the banner.
        shadowOf(keyguard).setKeyguardLocked(true)
        tick()
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(keyguard).setKeyguardLocked(false)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        AppDriver.idle()
        tick()
        assertEquals(BannerDialogActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun whereBackgroundStartsAreRestrictedANotificationFollowsAndOpensTheApp() {
        setLocalTime(14, 0)
        backgroundedWithFullEnergy()
        tick()
        // Twenty seconds of looper time let the notification path run. The notification is looked
        // up by id 2048, and the show is counted under KEY_COUNT + 0 with a last-shown time saved,
        // as a normal show would be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(2048)
        assertEquals(1, PreferenceHelper.getInt(BannerDialogHelper.KEY_COUNT + 0))
        assertTrue(BannerDialogHelper.getLastShownTime() > 0)
        // The track event is written asynchronously, hence the polling wait.
        AppDriver.waitUntil { sensorsEvents("track").any { it.optString("event") == "TanChuangZhanShi" } }

        // The notification's content intent is replayed into TransferActivity, which finishes and
        // forwards to MainGameActivity with the banner type in justActivityType.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val transfer = Robolectric.buildActivity(TransferActivity::class.java, tap).setup().get()
        assertTrue(transfer.isFinishing)
        val game = shadowOf(app).nextStartedActivity
        assertEquals(MainGameActivity::class.java.name, game.component!!.className)
        assertEquals(0, game.getIntExtra("justActivityType", -1))
    }

    @Test
    fun theBannerActivityShowsItsTypeRecordsTheShowAndOpensTheAppOnAClick() {
        val controller = Robolectric.buildActivity(BannerDialogActivity::class.java,
            Intent(app, BannerDialogActivity::class.java).putExtra("type", 3)).setup()
        val activity = controller.get()
        // Type 3 picks the after-meal text and logo; creating the activity alone counts one show
        // under KEY_COUNT + 3 and stores its record time.
        assertEquals("饭后答题领红包，消食还赚钱>>", activity.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(R.drawable.ic_banner_dialog_after_meal,
            shadowOf(activity.findViewById<ImageView>(R.id.iv_type_logo).drawable).createdFromResId)
        assertEquals(1, PreferenceHelper.getInt(BannerDialogHelper.KEY_COUNT + 3))
        assertTrue(BannerDialogHelper.getRecordTime(3) > 0)
        AppDriver.waitUntil {
            sensorsEvents("track").any {
                it.optString("event") == "TanChuangZhanShi" && it.getJSONObject("properties").optString("tanchuang_mingzi") == "12点饭后娱乐"
            }
        }

        (activity.findViewById<View>(R.id.tv_content).parent as View).performClick()
        // A click on the content's parent opens TransferActivity and passes the type on.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(TransferActivity::class.java.name, open.component!!.className)
        assertEquals(3, open.getIntExtra("type", -1))
        // Forced true so that the assertion below proves destroying the activity clears it.
        BannerDialogHelper.isShowing = true
        controller.pause().stop().destroy()
        assertFalse(BannerDialogHelper.isShowing)

        val second = Robolectric.buildActivity(BannerDialogActivity::class.java,
            Intent(app, BannerDialogActivity::class.java).putExtra("type", 1)).setup().get()
        // The close button finishes the activity without starting anything.
        second.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(second.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun energyFullNeedsTenMinutesInTheBackgroundAndTwoShowsPerSlot() {
        setLocalTime(14, 0)
        AppDriver.coldStart()
        PreferenceHelper.putString("key_is_energy_full", "true")
        // Five minutes in the background is too short for type 0; eleven minutes is enough.
        BannerDialogHelper.backgroundSince = System.currentTimeMillis() - 5 * minute
        assertFalse(canShow(0))
        BannerDialogHelper.backgroundSince = System.currentTimeMillis() - 11 * minute
        assertTrue(canShow(0))
        // New users get neither the red packet nor the not-logged-in banner.
        assertFalse(canShow(1))
        assertFalse(canShow(2))

        // saveRecord(type, count, time) here records two shows now, which exhausts the current
        // slot for type 0.
        BannerDialogHelper.saveRecord(0, 2, System.currentTimeMillis())
        assertFalse(canShow(0))
        // Two shows before noon belong to the morning slot: the afternoon starts again from zero.
        val morning = System.currentTimeMillis() - 3 * 60 * minute
        // At 14:00, three hours back is 11:00, so the same two shows fall in the morning slot, and
        // canShow and resolveShowCount see a fresh afternoon.
        BannerDialogHelper.saveRecord(0, 2, morning)
        assertTrue(canShow(0))
        assertEquals(0, BannerDialogHelper.resolveShowCount(0))
    }

    @Test
    fun oldUsersGetRedPacketsAfterEightAndMealBannersOnlyAroundMealtimes() {
        // At 12:01 with the first start 48 hours back, the user counts as old: type 3 is allowed,
        // type 4 is not.
        setLocalTime(12, 1)
        AppDriver.coldStart()
        PreferenceHelper.putLong("app_first_start_time", System.currentTimeMillis() - 48 * 60 * minute)
        assertTrue(canShow(3))
        assertFalse(canShow(4))
        // Near a meal only the meal banner may show.
        assertFalse(canShow(1))
        // A single recorded show of type 3 already blocks it for this slot.
        BannerDialogHelper.saveRecord(3, 1, System.currentTimeMillis())
        assertFalse(canShow(3))

        // At 15:00, away from meals, type 1 is allowed again.
        setLocalTime(15, 0)
        assertTrue(canShow(1))
        // Not logged in today: needs no app start since midnight.
        assertFalse(canShow(2))
        // Zero puts the last app start before today's midnight, which type 2 requires.
        PreferenceHelper.putLong("app_start_time", 0)
        assertTrue(canShow(2))
        // At 7:30 type 1 is refused, and at 18:01 type 4 is allowed.
        setLocalTime(7, 30)
        assertFalse(canShow(1))
        setLocalTime(18, 1)
        assertTrue(canShow(4))
    }

    @Test
    fun comingBackAfterTenSecondsInTheBackgroundShowsTheStartScreenOnly() {
        val controller = AppDriver.coldStart()
        shadowOf(app).clearNextStartedActivities()
        // Stopping sets backgroundSince to about now; coming back after five seconds starts no
        // activity.
        controller.pause().stop()
        val wentAway = BannerDialogHelper.backgroundSince
        assertTrue(System.currentTimeMillis() - wentAway < 5_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        controller.restart().resume()
        assertNull(shadowOf(app).nextStartedActivity)

        controller.pause().stop()
        // Ten seconds away reaches the threshold, so resuming starts MainGameActivity again with
        // justShowStart set to true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        controller.restart().resume()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainGameActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("justShowStart", false))
    }
}
