/*
 * Tests the HTTP layer: the phead header and sign every request carries, the header maps, how
 * results and failures reach callers and toasts, and reports sent in response to Cocos events.
 * Requests are observed on the in-process server, whose records expose each body and phead field.
 * The server can also be seeded through AppDriver.postToServer to set up what an earlier launch
 * left behind. failingFeedback posts through HttpManager directly, with no screen, and returns the
 * throwable that reached its error callback.
 */
package com.tordarel.app

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.tordarel.pyp.common.CodedEvent
import com.tordarel.pyp.http.HttpManager
import com.tordarel.pyp.http.ResultChecker
import com.tordarel.pyp.http.bean.FeedbackRequest
import com.tordarel.pyp.http.bean.HttpResult
import com.tordarel.pyp.http.header.RequestHeader
import com.tordarel.pyp.http.header.SignInRequsetHeader
import com.tordarel.pyp.utils.DeviceUtils
import com.tordarel.pyp.utils.PreferenceHelper
import com.tordarel.pyp.utils.SignUtils
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.tordarel.pyp.http.HttpCallback
import com.tordarel.pyp.common.RxBus
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {

    @Before
    fun setUp() = TestState.reset()

    @Test
    fun everyRequestCarriesTheAppHeaderWithTimestampAndSign() {
        val server = AppDriver.startServer()
        AppDriver.coldStart()
        // setDeviceInfo is sent during start, so its first record is where the header the app
        // builds is read.
        AppDriver.waitUntil { server.requests("/callshow-account/api/user/setDeviceInfo").isNotEmpty() }
        val request = server.requests("/callshow-account/api/user/setDeviceInfo")[0]
        val app = AppContext.instance
        val phoneId = DeviceUtils.getPhoneId()
        assertEquals(phoneId, request.phead("phoneid"))
        assertEquals("2940004", request.phead("channel"))
        assertEquals("1", request.phead("cversion"))
        assertEquals(if (app.isUserTypeA()) "A" else "B", request.phead("ab_user_type"))
        assertEquals(app.getEightUserType().toString(), request.phead("eight_user_type"))
        assertEquals(app.getPushId(), request.phead("gt_cid"))
        val timestamp = request.body.get("timestamp").asLong
        // The sign is the MD5 of prdId, phoneId, timestamp and key joined as query text in that
        // order. It uses the timestamp from the same body, so a reordered or differently joined
        // string fails.
        assertEquals(SignUtils.getMd5("prdId=15801&phoneId=$phoneId&timestamp=$timestamp&key=YOUR_SIGN_KEY"),
            request.body.get("sign").asString)
    }

    @Test
    fun headerMapsAndSignInSignature() {
        // Only three fields are set, and the map shows how unset ones come out. Keys are sorted,
        // channel becomes the text "null", imei becomes an empty string, and sys is omitted.
        val header = RequestHeader().apply { phoneid = "p1"; prdid = "15801"; cversion = 3 }
        val map = header.getPheadMap()
        assertEquals(map.keys.sorted(), map.keys.toList())
        assertEquals("null", map["channel"])
        assertEquals("", map["imei"])
        assertNull(map["sys"])

        // The sign-in header differs: it URL-encodes the joined string before the MD5 and names
        // its fields deviceId and signature.
        val signIn = SignInRequsetHeader().pheadMap()
        val expected = "prdId=15801&deviceId=${DeviceUtils.getPhoneId()}&timestamp=${signIn["timestamp"]}&key=YOUR_SIGN_KEY"
        assertEquals(SignUtils.getMd5(URLEncoder.encode(expected, "UTF-8")), signIn["signature"])
        assertEquals("2940004", signIn["currentChannel"])
    }

    @Test
    fun aDifferentOriginalChannelIsStoredAndSentWithTheProfileOnceTheGameLoads() {
        val server = AppDriver.startServer()
        // The device first reached the server from another channel, on an earlier launch.
        AppDriver.postToServer(server, "/callshow-account/api/user/setDeviceInfo",
            """{"phead":{"phoneid":"${DeviceUtils.getPhoneId()}","channel":"2940009"}}""")
        // With isFirstInto false, the cold start stores the server's other channel locally. The
        // profile carries that channel only after Cocos event 1, and the two checks below tell
        // those steps apart.
        PreferenceHelper.putBoolean("isFirstInto", false)

        AppDriver.coldStart()
        AppDriver.waitUntil { PreferenceHelper.getString("original_channel") == "2940009" }
        // Before event 1 no profile_set holds an original channel; after it, one must.
        assertTrue(sensorsEvents("profile_set").none { it.getJSONObject("properties").has("original_channel") })
        EventBus.getDefault().post(CocosEvent(1))
        AppDriver.waitUntil { sensorsEvents("profile_set").any { it.getJSONObject("properties").optString("original_channel") == "2940009" } }
        // The server must still hold the seeded channel for this phone id.
        assertEquals("2940009", server.originalChannelOf(DeviceUtils.getPhoneId()))
    }

    @Test
    fun adPriceGoesToAdStatAndNothingIsSentWithoutNetwork() {
        val server = AppDriver.startServer()
        AppDriver.coldStart()
        // Event 25 carries an eCPM value, which is reported to adStat with type 1.
        EventBus.getDefault().post(CocosEvent(25, 12.5))
        AppDriver.waitUntil { server.requests("/amuse-account/api/watchAdVideo/adStat").isNotEmpty() }
        val report = server.requests("/amuse-account/api/watchAdVideo/adStat")[0].body
        assertEquals(12.5, report.get("ecpm").asDouble, 0.0)
        assertEquals(1, report.get("type").asInt)

        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the next report stops before sending: only the toast appears,
        // and after a pause the server still holds one record.
        shadowOf(cm).setActiveNetworkInfo(null)
        EventBus.getDefault().post(CocosEvent(25, 3.0))
        AppDriver.idle()
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast())
        Thread.sleep(300)
        assertEquals(1, server.requests("/amuse-account/api/watchAdVideo/adStat").size)
    }

    /** Posts feedback that must fail and returns what reached the caller's error path. */
    private fun failingFeedback(content: String): Throwable {
        var error: Throwable? = null
        // onSuccess throws, so a success fails the test. The error lambda stores the throwable,
        // which waitUntil polls for.
        HttpManager.postJson("/callshow-account/api/user/feedback", FeedbackRequest(content, "13800000000"),
            object : HttpCallback<HttpResult<Any?>>() {
                override fun onSuccess(data: HttpResult<Any?>) = throw AssertionError("the request succeeded")
            }, { error = it })
        AppDriver.waitUntil { error != null }
        return error!!
    }

    @Test
    fun aRefusalReachesTheErrorPathWithTheServerMessageToasted() {
        AppDriver.startServer()
        // Content of one space is refused by the server, and both the throwable's message and the
        // toast carry the server's text.
        assertEquals("反馈内容不能为空", failingFeedback(" ").message)
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun code10001PostsItsEventAndOtherCodesPassThrough() {
        val events = mutableListOf<Any>()
        // Events are added as soon as RxBus emits them, and the assertions read the list right
        // after apply returns.
        val subscription = RxBus.getInstance().toObservable().subscribe { events.add(it) }
        val checker = ResultChecker<HttpResult<*>>()
        val loggedOut = Gson().fromJson("""{"code":10001,"message":"请重新登录"}""", HttpResult::class.java)
        // Code 10001 makes apply throw with the server message and post a CodedEvent carrying that
        // code on RxBus.
        val failure = runCatching { checker.apply(loggedOut) }.exceptionOrNull()
        assertEquals("请重新登录", failure?.message)
        assertEquals(10001, (events.single() as CodedEvent<*>).eventCode)
        val refused = Gson().fromJson("""{"code":2,"message":"该微信已绑定其他账号"}""", HttpResult::class.java)
        // Any other code, such as 2 here, is returned unchanged and posts nothing, since single()
        // above saw only one event.
        assertEquals(refused, checker.apply(refused))
        subscription.dispose()
    }

    @Test
    fun aConnectionFailureToastsAReadableMessage() {
        // The server is stopped right after it starts, so the connection fails. The toast shows a
        // fixed readable message rather than exception text.
        AppDriver.startServer().stop()
        failingFeedback("卡住了")
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }
}
