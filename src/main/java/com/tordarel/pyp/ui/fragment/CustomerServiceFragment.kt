/*
 * Collects a feedback text and a contact entry, stops with a toast if either is empty, and
 * otherwise posts both as JSON to the feedback endpoint through HttpManager. The title bar's back
 * arrow and a successful submit both go through onBackClick, which hides the keyboard and pops the
 * navigation back stack. If there is nothing to pop, it finishes the host activity. The lifecycle
 * overrides only forward hidden, resume and visible-hint events to the analytics helper.
 */
package com.tordarel.pyp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.tordarel.app.R
import com.tordarel.pyp.http.HttpManager
import com.tordarel.pyp.http.bean.FeedbackRequest
import com.tordarel.pyp.http.bean.HttpResult
import com.tordarel.pyp.ui.widget.StrokeTextView
import com.tordarel.pyp.ui.widget.TitleBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tordarel.pyp.http.HttpCallback
import com.tordarel.pyp.utils.TipsToast

/**
 * 客服反馈fragment
 */
class CustomerServiceFragment : Fragment(), TitleBar.OnBackClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_customer_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment itself is the back listener, so the title bar's back arrow runs
        // onBackClick.
        requireView().findViewById<TitleBar>(R.id.tb_title).onBackClickListener = this
        requireView().findViewById<StrokeTextView>(R.id.tv_commit).setOnClickListener {
            commitFeedback()
            // The click is tracked after commitFeedback returns, whether or not validation passed.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onBackClick() {
        KeyboardUtils.hideSoftInput(requireActivity())
        // popBackStack returns false when the back stack has nothing to pop, for example when this
        // screen is the start destination, and then the whole activity is closed.
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    private fun commitFeedback() {
        val content = requireView().findViewById<EditText>(R.id.et_content)?.text?.toString()
        // TextUtils.isEmpty is true for both null and "", so a missing view or empty field stops
        // here; text made only of spaces still passes.
        if (TextUtils.isEmpty(content)) {
            TipsToast.makeText(activity, "请先填写您的问题", Toast.LENGTH_SHORT).show()
            return
        }
        val contact = requireView().findViewById<EditText>(R.id.et_contact)?.text?.toString()
        if (TextUtils.isEmpty(contact)) {
            TipsToast.makeText(activity, "请填写您的联系方式", Toast.LENGTH_SHORT).show()
            return
        }
        val request = FeedbackRequest(content, contact)
        // Only onSuccess is overridden, so a failed request gets no toast or handling in this
        // method.
        HttpManager.postJson("/callshow-account/api/user/feedback", request, object : HttpCallback<HttpResult<*>>() {
            override fun onSuccess(data: HttpResult<*>) {
                TipsToast.makeText(activity, "提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show()
                // On success the screen closes the same way as the back button, unless the user has
                // already left it.
                if (isAdded) onBackClick()
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
