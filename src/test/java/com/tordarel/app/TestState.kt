package com.tordarel.app

import android.app.Instrumentation
import androidx.test.platform.app.InstrumentationRegistry
import com.bun.miitmdid.core.MdidSdkHelper
import com.mbridge.msdk.out.StandInFill
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tordarel.pyp.appupdate.AppUpdateManager
import com.tordarel.pyp.bannerdialog.BannerDialogHelper
import com.tordarel.pyp.bannerdialog.BannerDialogScheduler
import io.reactivex.plugins.RxJavaPlugins
import java.util.SimpleTimeZone
import java.util.TimeZone
import com.umeng.socialize.UMShareAPI
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric keeps static state between the tests of one run: each test starts from a device with
 * nothing set up and from fresh app singletons.
 */
object TestState {

    private val zone = TimeZone.getDefault()

    /** The instrumentation that the app put in ActivityThread at its start. */
    lateinit var appInstrumentation: Instrumentation

    fun reset() {
        // Robolectric's teardown finishes ActivityThread's instrumentation, which only its own
        // can do: it goes back in place of the plain one that the app swapped in.
        val thread = RuntimeEnvironment.getActivityThread()
        appInstrumentation = ReflectionHelpers.getField(thread, "mInstrumentation")
        ReflectionHelpers.setField(thread, "mInstrumentation", InstrumentationRegistry.getInstrumentation())
        SceneAdSdk.setTestAdFill(null)
        SceneAdSdk.setTestAdSilent(false)
        StandInFill.set(false, false, false)
        UMShareAPI.setTestWechat(false, null, null)
        MdidSdkHelper.setTestOaid(null)
        setStatic(AppUpdateManager::class.java, "instance", null)
        setStatic(BannerDialogScheduler::class.java, "started", false)
        setStatic(EventBus::class.java, "defaultInstance", null)
        // Sensors hands out its first instance for good: keep only this test's app's one, and keep
        // its events queued instead of uploaded, where tests read them.
        (SensorsDataAPI::class.java.superclass.getDeclaredField("sInstanceMap").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).keys.retainAll { it == RuntimeEnvironment.getApplication() }
        SensorsDataAPI.sharedInstance().setFlushNetworkPolicy(SensorsDataAPI.NetworkType.TYPE_NONE)
        BannerDialogHelper.isShowing = false
        BannerDialogHelper.backgroundSince = 0
        TimeZone.setDefault(zone)
        RxJavaPlugins.reset()
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}

/** Makes it now hour:minute local time, through the default time zone that Calendar reads. */
fun setLocalTime(hour: Int, minute: Int) {
    val utcMinutes = (System.currentTimeMillis() / 60_000) % (24 * 60)
    TimeZone.setDefault(SimpleTimeZone(((hour * 60 + minute - utcMinutes) * 60_000).toInt(), "TEST"))
}
