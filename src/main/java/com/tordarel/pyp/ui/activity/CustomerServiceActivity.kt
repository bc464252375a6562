package com.tordarel.pyp.ui.activity

import android.os.Bundle
import com.tordarel.app.R
import com.tordarel.pyp.base.BaseActivity

/**
 * Hosts the feedback screen; its nav graph starts at CustomerServiceFragment.
 */
class CustomerServiceActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_customer_service

    override fun init(savedInstanceState: Bundle?) {
    }
}
