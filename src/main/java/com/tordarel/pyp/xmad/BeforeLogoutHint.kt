package com.tordarel.pyp.xmad

import android.app.Activity
import android.app.AlertDialog
import com.xmiles.sceneadsdk.adcore.logout.ILogoutHint

/**
 * Asked by the ad SDK before its account logout goes ahead.
 */
class BeforeLogoutHint : ILogoutHint {

    override fun show(activity: Activity, onConfirm: Runnable) {
        AlertDialog.Builder(activity)
            .setTitle("注销账号")
            .setMessage("注销后，游戏进度和未提现的红包将被清空且无法恢复，确定注销吗？")
            .setPositiveButton("确定注销") { _, _ -> onConfirm.run() }
            .setNegativeButton("再想想", null)
            .show()
    }
}
