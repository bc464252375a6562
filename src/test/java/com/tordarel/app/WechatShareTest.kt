/*
 * Tests WeChat login binding and the share screen. Login goes through Cocos event 6. UMShareAPI's
 * test hook decides whether WeChat is present and what profile or error authorization yields. The
 * game fragment's wechatBound field reports the outcome, and the bind request lands on the
 * in-process server. The share screen is opened by event 22, built from the intent it starts, and
 * driven by clicks on its option icons and its confirm, cancel and copy controls. AppDriver.album
 * records saved images and can be set full.
 */
package com.tordarel.app

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tordarel.pyp.common.ApiUrls
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.activity.ShareActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WechatShareTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Bind requests are read and counted on this path.
     */
    private val bindPath = "/amuse-account/api/user/bindWeChat"

    @Before
    fun setUp() = TestState.reset()

    private fun game(activity: MainGameActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_main)!!
        .childFragmentManager.primaryNavigationFragment as AppActivity

    /**
     * A WeChat profile as the test hook returns it. uid also builds openid and the icon URL, so
     * each login's bind body can be told apart.
     */
    private fun profile(uid: String, gender: String) =
        mapOf("uid" to uid, "openid" to "open-$uid", "name" to "小明", "gender" to gender, "iconurl" to "http://img/$uid.png")

    /** Logs in with WeChat (Cocos event 6) and waits for the game to hear the outcome. */
    private fun login(activity: MainGameActivity): Boolean {
        // waitUntil relies on wechatBound being null beforehand, which holds on the first login
        // and is restored after each one.
        EventBus.getDefault().post(CocosEvent(6))
        AppDriver.waitUntil { game(activity).wechatBound != null }
        // The outcome is read first. bindWechatFailed and clearing the field then put the game
        // back in the state the next login waits from.
        return game(activity).wechatBound!!.also { game(activity).bindWechatFailed(); setBound(activity, null) }
    }

    private fun setBound(activity: MainGameActivity, value: Boolean?) {
        // Written by reflection; null is the "no answer yet" value that login waits on.
        AppActivity::class.java.getDeclaredField("wechatBound").apply { isAccessible = true }.set(game(activity), value)
    }

    @Test
    fun withoutWechatTheLoginOnlyToasts() {
        AppDriver.startServer()
        val activity = AppDriver.coldStart().get()
        // No WeChat is set in the test hook after setUp, so the login ends at a toast and the game
        // never hears an outcome.
        EventBus.getDefault().post(CocosEvent(6))
        AppDriver.idle()
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        assertNull(game(activity).wechatBound)
    }

    @Test
    fun theProfileIsBoundAndTheGameToldWithGenderMapped() {
        val server = AppDriver.startServer()
        val activity = AppDriver.coldStart().get()
        UMShareAPI.setTestWechat(true, profile("u1", "女"), null)
        assertTrue(login(activity))
        val bind = server.requests(bindPath).single().body
        assertEquals("u1", bind.get("unionId").asString)
        assertEquals("open-u1", bind.get("openId").asString)
        assertEquals("小明", bind.get("nickName").asString)
        assertEquals("http://img/u1.png", bind.get("avatar").asString)
        // Gender "女" is sent as sex 2. The later logins show "男" as 1 and an empty gender as 0.
        assertEquals("2", bind.get("sex").asString)
        UMShareAPI.setTestWechat(true, profile("u2", "男"), null)
        login(activity)
        UMShareAPI.setTestWechat(true, profile("u3", ""), null)
        login(activity)
        assertEquals(listOf("2", "1", "0"), server.requests(bindPath).map { it.body.get("sex").asString })
    }

    @Test
    fun refusalsCancelsAndErrorsToastAndTellTheGameItFailed() {
        val server = AppDriver.startServer()
        val activity = AppDriver.coldStart().get()
        // The union id is already bound to another device.
        AppDriver.postToServer(server, bindPath, """{"phead":{"phoneid":"other"},"unionId":"u1"}""")
        // The seeded bind of u1 from phone "other" gets this bind refused. The server's message is
        // toasted and the game is told false.
        UMShareAPI.setTestWechat(true, profile("u1", "男"), null)
        assertEquals(false, login(activity))
        assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast())

        // A null profile with no error counts as a cancel, and a non-null error as a failure. Each
        // gets its own toast.
        UMShareAPI.setTestWechat(true, null, null)
        assertEquals(false, login(activity))
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast())
        UMShareAPI.setTestWechat(true, null, IllegalStateException("denied"))
        assertEquals(false, login(activity))
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast())

        // With the server stopped, a valid profile still fails at the bind request and gets a
        // generic toast.
        server.stop()
        UMShareAPI.setTestWechat(true, profile("u9", "男"), null)
        assertEquals(false, login(activity))
        assertEquals("绑定微信失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    private fun openShare(): ShareActivity {
        AppDriver.startServer()
        AppDriver.coldStart()
        EventBus.getDefault().post(CocosEvent(22))
        AppDriver.idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        // Checks that the started intent names ShareActivity, then builds the activity from it and
        // takes it through setup.
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    }

    /**
     * Reads which drawable resource the icon was created from, to tell the selected state from the
     * normal one.
     */
    private fun iconOf(activity: ShareActivity, id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    private fun confirmText(activity: ShareActivity) = activity.findViewById<TextView>(R.id.tv_share_comfirm).text.toString()

    @Test
    fun optionsSwitchThePreviewAndConfirmSharesToWechatOrMoments() {
        val share = openShare()
        // WeChat is made present before any confirm click shares.
        UMShareAPI.setTestWechat(true, null, null)
        // WeChat starts selected and the confirm text matches it. Picking moments then swaps which
        // icon shows selected.
        assertEquals(R.drawable.ic_share_wechat_sel, iconOf(share, R.id.iv_share_wechat))
        assertEquals(R.drawable.ic_share_pyq_nor, iconOf(share, R.id.iv_share_pyq))
        assertEquals("分享好友", confirmText(share))

        share.findViewById<View>(R.id.iv_share_pyq).performClick()
        assertEquals(R.drawable.ic_share_pyq_sel, iconOf(share, R.id.iv_share_pyq))
        assertEquals(R.drawable.ic_share_wechat_nor, iconOf(share, R.id.iv_share_wechat))
        share.findViewById<View>(R.id.tv_share_comfirm).performClick()
        // The shared image is the bundled ic_share_img mipmap.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMShareAPI.getLastSharedPlatform())
        assertEquals(R.mipmap.ic_share_img, UMShareAPI.getLastSharedImage().resId)

        // The QR option shows the QR image in place of the share picture and turns confirm into a
        // save.
        share.findViewById<View>(R.id.iv_share_qrcode).performClick()
        assertEquals("保存二维码", confirmText(share))
        assertEquals(View.VISIBLE, share.findViewById<View>(R.id.iv_share_qrcode_img).visibility)
        assertEquals(View.GONE, share.findViewById<View>(R.id.iv_share_img).visibility)

        // Choosing WeChat again after the QR option makes confirm share to WEIXIN once more.
        share.findViewById<View>(R.id.iv_share_wechat).performClick()
        share.findViewById<View>(R.id.tv_share_comfirm).performClick()
        assertEquals(SHARE_MEDIA.WEIXIN, UMShareAPI.getLastSharedPlatform())
    }

    @Test
    fun theQrCodeIsSavedAndTheLinkCopied() {
        val share = openShare()
        // A full album makes the save fail, so the failure toast shows and the screen stays open.
        // Clearing it lets the same confirm save once and finish.
        AppDriver.album.full = true
        share.findViewById<View>(R.id.iv_share_qrcode).performClick()
        share.findViewById<View>(R.id.tv_share_comfirm).performClick()
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "保存失败" }
        assertFalse(share.isFinishing)
        AppDriver.album.full = false
        share.findViewById<View>(R.id.tv_share_comfirm).performClick()
        AppDriver.waitUntil { share.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Exactly one image is recorded, with the generic image MIME type.
        assertEquals("image/*", AppDriver.album.saved.single().getAsString("mime_type"))

        // Each later case opens a fresh share screen after a new cold start, because a successful
        // save or copy finishes the previous one.
        val linkPage = openShare()
        linkPage.findViewById<View>(R.id.iv_share_link).performClick()
        assertEquals("复制链接", confirmText(linkPage))
        // The link option shows the link panel with the APK download URL. Confirm then copies it
        // to the clipboard and finishes.
        assertEquals(View.VISIBLE, linkPage.findViewById<View>(R.id.cl_share_link).visibility)
        assertEquals(ApiUrls.getApkDownloadUrl(), linkPage.findViewById<TextView>(R.id.tv_share_link).text.toString())
        linkPage.findViewById<View>(R.id.tv_share_comfirm).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(ApiUrls.getApkDownloadUrl(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertTrue(linkPage.isFinishing)

        val cancelPage = openShare()
        cancelPage.findViewById<View>(R.id.tv_share_cancel).performClick()
        assertTrue(cancelPage.isFinishing)
        val copyPage = openShare()
        // The clipboard is emptied first, so the text the assertion sees is what the copy control
        // wrote.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", ""))
        copyPage.findViewById<View>(R.id.tv_copy_link).performClick()
        assertEquals(ApiUrls.getApkDownloadUrl(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(copyPage.isFinishing)
    }
}
