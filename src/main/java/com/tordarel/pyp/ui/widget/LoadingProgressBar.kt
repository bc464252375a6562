/*
 * Shows a timed progress bar and an animated tip image while something loads. start() runs the
 * image's frame animation, when its drawable is an AnimationDrawable, and an 8-second countdown
 * that moves the bar evenly toward 100. stop() hides the whole view and halts both.
 */
package com.tordarel.pyp.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordarel.app.R

class LoadingProgressBar : ConstraintLayout {

    private val MILLIS_IN_FUTURE = 8000L
    private val COUNT_DOWN_INTERVAL = 100L
    /**
     * One timer belongs to the view, so calling start() again restarts the countdown from the full
     * 8000 ms.
     */
    private var mCountDownTimer = object : CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
        override fun onFinish() {
            // The bar is set to 100 here when the countdown ends, instead of relying on a tick to
            // reach it.
            mProgressBar?.progress = 100
        }

        override fun onTick(millisUntilFinished: Long) {
            // The progress is the elapsed share as a percentage: with 6000 ms left, 100 - 6000 /
            // 8000 * 100 = 25.
            val progress = (100 - millisUntilFinished.toFloat() / MILLIS_IN_FUTURE * 100.0).toInt()
            mProgressBar?.progress = progress
        }
    }
    private var mProgressBar: ProgressBar? = null
    private var ivLoadingTips: ImageView? = null
    private var mAnimationDrawable: AnimationDrawable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_progress, this, true)
        mProgressBar = findViewById(R.id.pb_progress)
        ivLoadingTips = findViewById(R.id.iv_loading_tips)
        // The bar starts at 5 so it is not empty before start() is called.
        mProgressBar?.progress = 5
    }

    fun start() {
        (ivLoadingTips?.drawable as? AnimationDrawable)?.let {
            mAnimationDrawable = it
            it.start()
        }
        mCountDownTimer.start()
    }

    fun stop() {
        // 直接gone，清掉所有动画
        visibility = GONE
        mAnimationDrawable?.stop()
        mCountDownTimer.cancel()
    }
}
