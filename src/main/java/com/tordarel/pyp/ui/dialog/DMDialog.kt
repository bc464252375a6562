/*
 * Wraps an AlertDialog with two buttons, each forwarding its click to one of the given View
 * listeners.
 */
package com.tordarel.pyp.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View

/**
 * The debug-mode dialog: two buttons, one listener each.
 */
class DMDialog(context: Context, confirmListener: View.OnClickListener, cancelListener: View.OnClickListener) {

    private val dialog = AlertDialog.Builder(context)
        .setTitle("调试模式")
        .setPositiveButton("确定") { _, _ -> confirmListener.onClick(null) }
        .setNegativeButton("隐藏调试标识") { _, _ -> cancelListener.onClick(null) }
        .create()

    fun show() = dialog.show()
}
