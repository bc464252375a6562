/*
 * Draws the text twice. First the existing layout is drawn as an outline with the stroke paint at
 * the same position TextView uses, then super draws the filled text over it.
 */
package com.tordarel.pyp.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text drawn over a dark outline of itself.
 */
class StrokeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private val strokeColor = Color.parseColor("#A34A00")

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (textLayout != null) {
            paint.style = Paint.Style.STROKE
            // The stroke width scales with the text size; 40px text gives a 5px stroke, about half
            // of which lies outside the glyph edges.
            paint.strokeWidth = textSize / 8
            paint.color = strokeColor
            // This is the height left for text inside the vertical padding, which the gravity
            // offset is measured against.
            val box = height - extendedPaddingTop - extendedPaddingBottom
            val offset = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                // This mirrors TextView's vertical gravity. For example, a box of 100 and a layout
                // height of 60 give an offset of 20 when centred, and 40 at the bottom.
                Gravity.CENTER_VERTICAL -> (box - textLayout.height) / 2
                Gravity.BOTTOM -> box - textLayout.height
                else -> 0
            }
            canvas.save()
            // Shifting by the compound left padding and the top padding plus offset makes the
            // outline line up under the text super draws.
            canvas.translate(compoundPaddingLeft.toFloat(), (extendedPaddingTop + offset).toFloat())
            textLayout.draw(canvas)
            canvas.restore()
            // The style goes back to FILL before super runs, so the real text is filled rather
            // than outlined.
            paint.style = Paint.Style.FILL
        }
        // super sets the fill colour back from the text colour and draws the text on top.
        super.onDraw(canvas)
    }
}
