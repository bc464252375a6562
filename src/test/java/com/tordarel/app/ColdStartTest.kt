/*
 * Checks a full cold start under the NoopInstrumentation that TestState installs. The app
 * launches, the permissions are granted and the start screen goes away, leaving AppActivity as the
 * navigation host's primary fragment and the loading bar GONE. The test also checks the first-open
 * time and privacy agreement stored in preferences, and the channel and cversionname values that
 * phead returns from the first setDeviceInfo request.
 */
package com.tordarel.app

import android.view.View
import com.tordarel.pyp.common.NoopInstrumentation
import com.tordarel.pyp.utils.PreferenceHelper
import org.cocos2dx.javascript.AppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColdStartTest {

    @Before
    fun setUp() {
        TestState.reset()
    }

    @Test
    fun coldStartShowsTheGameAfterTheStartScreen() {
        assertTrue(TestState.appInstrumentation is NoopInstrumentation)
        val server = AppDriver.startServer()
        val activity = AppDriver.coldStart().get()

        assertTrue(PreferenceHelper.getLong("firstOpenAppTime") > 0)
        assertTrue(PreferenceHelper.getBoolean("isAgreePrivacyAgreement"))
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.fragment_main)!!
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is AppActivity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lpb_start_loading).visibility)
        // The device-info request is sent in the background, so the test polls the server's
        // request log.
        AppDriver.waitUntil { server.requests("/callshow-account/api/user/setDeviceInfo").isNotEmpty() }
        val deviceInfo = server.requests("/callshow-account/api/user/setDeviceInfo")[0]
        assertEquals("2940004", deviceInfo.phead("channel"))
        assertEquals("1.0.0", deviceInfo.phead("cversionname"))
    }
}
