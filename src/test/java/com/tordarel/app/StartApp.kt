package com.tordarel.app

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app here (README: "Start the app"): the account-server stand-in runs in-process, the
 * launcher activity opens as Android would open it, and what the screen shows is printed. Not part
 * of the test suite (surefire runs *Test classes only).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestState.reset()
        val server = AppDriver.startServer()
        println("== account server stand-in on http://127.0.0.1:${server.port}/")
        val controller = AppDriver.launch()
        val activity = controller.get()
        AppDriver.idle()
        println("== launcher opened ${activity.javaClass.simpleName}; the screen:")
        print(AppDriver.describe(activity.window.decorView))
        println("== the user allows the permission prompt")
        AppDriver.answerPermissions(activity, true)
        AppDriver.waitUntil { activity.findViewById<View>(R.id.sv_main_start).visibility == View.GONE }
        AppDriver.waitUntil { server.requests("/callshow-account/api/user/setDeviceInfo").isNotEmpty() }
        println("== start screen finished; the screen:")
        print(AppDriver.describe(activity.window.decorView))
    }
}
