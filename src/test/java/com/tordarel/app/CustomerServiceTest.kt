/*
 * Drives the feedback screen the way the game reaches it. Each test cold-starts the app and posts
 * Cocos event 11. It then builds CustomerServiceActivity from the intent that event started, fills
 * the two inputs and clicks commit. The in-process server from AppDriver.startServer records every
 * request, so a test can check both the toast shown and what reached the feedback path. Shared
 * state is reset before each test.
 */
package com.tordarel.app

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.tordarel.pyp.ui.activity.CustomerServiceActivity
import com.tordarel.pyp.ui.widget.TitleBar
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import kotlinx.coroutines.isActive
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {

    /**
     * Path the screen posts feedback to. Tests count requests to it on the in-process server to
     * tell whether a submit went out.
     */
    private val feedbackPath = "/callshow-account/api/user/feedback"

    @Before
    fun setUp() = TestState.reset()

    /** The game opens the feedback screen (Cocos event 11). */
    private fun open(): ActivityController<CustomerServiceActivity> {
        // coldStart comes first so the app is up when the event arrives. idle then runs the main
        // looper so that handling the event has started the activity before its intent is read.
        AppDriver.coldStart()
        EventBus.getDefault().post(CocosEvent(11))
        AppDriver.idle()
        // nextStartedActivity hands over the recorded intent without launching anything. The
        // activity is built by hand from that same intent and taken through setup, which creates,
        // starts and resumes it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(CustomerServiceActivity::class.java, intent).setup()
    }

    /**
     * Fills content and contact as a user would and clicks commit. It neither idles nor waits, so
     * callers wait for whatever outcome they check.
     */
    private fun submit(activity: CustomerServiceActivity, content: String, contact: String) {
        activity.findViewById<EditText>(R.id.et_content).setText(content)
        activity.findViewById<EditText>(R.id.et_contact).setText(contact)
        activity.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun missingContentOrContactOnlyTells() {
        val server = AppDriver.startServer()
        val activity = open().get()
        // Empty content is rejected on the screen itself, and its toast is checked before the
        // missing contact's.
        submit(activity, "", "13800000000")
        assertEquals("请先填写您的问题", ShadowToast.getTextOfLatestToast())
        submit(activity, "闯关卡住了", "")
        assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast())
        // A request that never comes cannot be waited for, so a fixed pause gives any stray one
        // time to arrive before asserting none did.
        Thread.sleep(200)
        assertTrue(server.requests(feedbackPath).isEmpty())
    }

    @Test
    fun feedbackIsStoredThankedAndTheScreenCloses() {
        val server = AppDriver.startServer()
        val activity = open().get()
        submit(activity, "闯关卡住了", "13800000000")
        // The activity finishes only after the server answers, so waiting for isFinishing also
        // waits for the request.
        AppDriver.waitUntil { activity.isFinishing }
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast())
        // single() fails on zero or duplicate records, so this also proves that one click sends
        // exactly one request.
        val stored = server.requests(feedbackPath).single().body
        assertEquals("闯关卡住了", stored.get("content").asString)
        assertEquals("13800000000", stored.get("contact").asString)
    }

    @Test
    fun leavingBeforeTheAnswerStillThanksAndEndsTheScreensWork() {
        val server = AppDriver.startServer()
        val controller = open()
        // Feedback is sent, then the back control is clicked and the activity destroyed, all
        // before the server's answer is handled.
        submit(controller.get(), "闯关卡住了", "13800000000")
        val shown = ShadowToast.shownToastCount()
        controller.get().findViewById<TitleBar>(R.id.tb_title).getChildAt(1).performClick()
        controller.pause().stop().destroy()
        // isActive is the coroutine scope's flag on the activity: destroying the screen must
        // cancel it, yet the thank-you toast still appears and the request is sent once.
        assertFalse(controller.get().isActive)
        AppDriver.waitUntil { ShadowToast.shownToastCount() > shown }
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.requests(feedbackPath).size)
    }

    @Test
    fun aRefusalToastsTheServerMessageAndKeepsTheScreen() {
        AppDriver.startServer()
        val activity = open().get()
        // Spaces are not the empty string the first test rejects locally. The toast awaited is the
        // refusal text the server returns, and the screen stays open.
        submit(activity, "   ", "13800000000")
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "反馈内容不能为空" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backHidesTheKeyboardAndLeaves() {
        AppDriver.startServer()
        val activity = open().get()
        val input = activity.findViewById<EditText>(R.id.et_content)
        // Robolectric's shadow tracks soft-input visibility, so showing it first gives the back
        // click something to hide.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        input.requestFocus()
        imm.showSoftInput(input, 0)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        // The back control is the title bar's child at index 1. Clicking it must both hide the
        // keyboard and finish the activity.
        activity.findViewById<TitleBar>(R.id.tb_title).getChildAt(1).performClick()
        assertFalse(shadowOf(imm).isSoftInputVisible)
        assertTrue(activity.isFinishing)
    }
}
