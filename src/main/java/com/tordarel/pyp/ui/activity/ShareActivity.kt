/*
 * A share screen with four options: WeChat friend, WeChat moments, saving a QR code image and
 * copying a download link. Tapping an option icon stores its view id in mCheckedId and updates the
 * icons, the preview and the confirm label. The confirm button then acts on that same stored id.
 * The page closes after cancel, after a copy, after a successful QR save, or when a result arrives
 * for request code 1001, while image shares leave it open.
 */
package com.tordarel.pyp.ui.activity

import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ImageUtils
import com.tordarel.app.R
import com.tordarel.pyp.base.BaseActivity
import com.tordarel.pyp.common.Analytics
import com.tordarel.pyp.common.ApiUrls
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import kotlinx.android.synthetic.main.activity_share.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActivity : BaseActivity(), View.OnClickListener {

    /**
     * View id of the selected option. It is 0 only until init preselects WeChat, and while it is 0
     * clickToShare matches no branch and the confirm label falls back to "分享好友".
     */
    private var mCheckedId = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_share
    }

    override fun init(savedInstanceState: Bundle?) {
        tv_share_link?.text = ApiUrls.getApkDownloadUrl()

        // Preselecting before any tap means the confirm label and preview are already set, and
        // confirm has a target even if the user never picks an option.
        clickShareOption(iv_share_wechat)
        iv_share_wechat?.setOnClickListener(this)
        iv_share_pyq?.setOnClickListener(this)
        iv_share_qrcode?.setOnClickListener(this)
        iv_share_link?.setOnClickListener(this)
        tv_share_cancel?.setOnClickListener(this)
        tv_share_comfirm?.setOnClickListener(this)
        tv_copy_link?.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 1001 closes the page, and any other result is ignored.
            1001 -> finish()
        }
    }

    /**
     * Derives the label from mCheckedId, so it must run after the id is stored. For example, link
     * gives "复制链接", QR gives "保存二维码", and both WeChat options fall through to "分享好友".
     */
    private fun getShareText(): String {
        return when (mCheckedId) {
            R.id.iv_share_link -> "复制链接"
            R.id.iv_share_qrcode -> "保存二维码"
            else -> "分享好友"
        }
    }

    private fun clickShareOption(v: View) {
        mCheckedId = v.id

        // Resets all four icons to their unselected drawables, so only the branch below highlights
        // one. Without the reset, the previously chosen icon would stay highlighted.
        iv_share_wechat?.setImageResource(R.drawable.ic_share_wechat_nor)
        iv_share_pyq?.setImageResource(R.drawable.ic_share_pyq_nor)
        iv_share_qrcode?.setImageResource(R.drawable.ic_share_qrcode_nor)
        iv_share_link?.setImageResource(R.drawable.ic_share_link_nor)

        tv_share_comfirm?.text = getShareText()

        // Each branch sets all three previews, so exactly one shows: the link box for link, the QR
        // image for QR, and the share image for both WeChat options.
        when (mCheckedId) {
            R.id.iv_share_link -> {
                iv_share_img?.visibility = View.GONE
                iv_share_qrcode_img?.visibility = View.GONE
                cl_share_link?.visibility = View.VISIBLE

                iv_share_link?.setImageResource(R.drawable.ic_share_link_sel)
                Analytics.trackAppClick("分享页", "选中链接", "")
            }
            R.id.iv_share_pyq -> {
                iv_share_img?.visibility = View.VISIBLE
                iv_share_qrcode_img?.visibility = View.GONE
                cl_share_link?.visibility = View.GONE

                iv_share_pyq?.setImageResource(R.drawable.ic_share_pyq_sel)
                Analytics.trackAppClick("分享页", "选中朋友圈", "")
            }
            R.id.iv_share_qrcode -> {
                iv_share_img?.visibility = View.GONE
                iv_share_qrcode_img?.visibility = View.VISIBLE
                cl_share_link?.visibility = View.GONE

                iv_share_qrcode?.setImageResource(R.drawable.ic_share_qrcode_sel)
                Analytics.trackAppClick("分享页", "选中二维码", "")
            }
            R.id.iv_share_wechat -> {
                iv_share_img?.visibility = View.VISIBLE
                iv_share_qrcode_img?.visibility = View.GONE
                cl_share_link?.visibility = View.GONE

                iv_share_wechat?.setImageResource(R.drawable.ic_share_wechat_sel)
                Analytics.trackAppClick("分享页", "选中微信", "")
            }
        }
    }

    /**
     * The default true shares to WEIXIN, and false shares to WEIXIN_CIRCLE. Unlike the copy and
     * successful save paths, the page stays open after sharing.
     */
    private fun shareImage(isShareToWechat: Boolean = true) {
        if (isShareToWechat) {
            ShareAction(this)
                    .withMedia(UMImage(this, R.mipmap.ic_share_img))
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .share()
        } else {
            ShareAction(this)
                    .withMedia(UMImage(this, R.mipmap.ic_share_img))
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .share()
        }
    }

    private fun saveQrCodeToLocal() {
        // Decoding and saving run on the IO dispatcher, and the result is handed to Main because
        // toast and finish touch the UI.
        CoroutineScope(Dispatchers.IO).launch {
            val saved = ImageUtils.save2Album(
                BitmapFactory.decodeResource(this@ShareActivity.resources, R.mipmap.ic_share_qrcode_img),
                android.graphics.Bitmap.CompressFormat.PNG, true)

            withContext(Dispatchers.Main) {
                // A failed save (null) keeps the page open, so the user can try again.
                if (saved != null) {
                    toast("保存成功")
                    finish()
                } else {
                    toast("保存失败")
                }
            }
        }
    }

    /**
     * Link copying closes the page at once. A QR save closes it only after the background save
     * succeeds, so the event at 162 is tracked before that save completes.
     */
    private fun clickToShare() {
        when (mCheckedId) {
            R.id.iv_share_link -> {
                ClipboardUtils.copyText(ApiUrls.getApkDownloadUrl())
                toast("复制成功")
                finish()
                // Tracking still runs after finish, because finish only schedules the activity to
                // close.
                Analytics.trackAppClick("分享页", "复制链接", "")
            }
            R.id.iv_share_pyq -> {
                shareImage(false)
                Analytics.trackAppClick("分享页", "分享好友-朋友圈", "")
            }
            R.id.iv_share_qrcode -> {
                saveQrCodeToLocal()
                Analytics.trackAppClick("分享页", "保存二维码", "")
            }
            R.id.iv_share_wechat -> {
                shareImage()
                Analytics.trackAppClick("分享页", "分享好友-微信", "")
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Option icons only change the selection, and nothing is shared or copied until
            // confirm is tapped.
            R.id.iv_share_wechat, R.id.iv_share_pyq, R.id.iv_share_qrcode, R.id.iv_share_link -> clickShareOption(
                v)
            R.id.tv_share_cancel -> {
                finish()
                Analytics.trackAppClick("分享页", "取消分享", "")
            }
            R.id.tv_share_comfirm -> clickToShare()
            // Copies the link whatever option is selected, the same way as the link branch of
            // clickToShare.
            R.id.tv_copy_link -> {
                ClipboardUtils.copyText(ApiUrls.getApkDownloadUrl())
                toast("复制成功")
                finish()
                Analytics.trackAppClick("分享页", "复制链接", "")
            }
        }
        // Runs after every click, including a null view or an id matched by no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
