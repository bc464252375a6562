/*
 * A plain Toast.makeText at the default position, unlike TipsToast, which centres its toast.
 */
package com.tordarel.pyp.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {

    fun makeText(context: Context, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)
}
