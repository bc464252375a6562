/*
 * Builds its two children at construction: a full-size centred title and a "返回" label on the left
 * that reports clicks to onBackClickListener.
 */
package com.tordarel.pyp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A title with a back button; the back button calls onBackClickListener.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var onBackClickListener: OnBackClickListener? = null

    init {
        // The title is built from the bar's own XML attributes, so text attributes set on the
        // TitleBar apply to it.
        val title = TextView(context, attrs)
        title.gravity = Gravity.CENTER
        // The attributes also carry the bar's id, so it is cleared here to keep the title from
        // sharing the TitleBar's id.
        title.id = NO_ID
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val back = TextView(context)
        back.text = "返回"
        back.gravity = Gravity.CENTER
        back.setPadding(32, 0, 32, 0)
        // Without a listener, a click on the back label does nothing.
        back.setOnClickListener { onBackClickListener?.onBackClick() }
        // Added after the title, the back label lies on top of it and gets the touches on the left
        // side.
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    interface OnBackClickListener {
        fun onBackClick()
    }
}
