package com.tordarel.pyp.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.tordarel.app.AppContext

/**
 * A tip shown in the middle of the screen.
 */
object TipsToast {

    fun makeText(context: Context?, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context ?: AppContext.instance, text, duration).apply { setGravity(Gravity.CENTER, 0, 0) }
}
