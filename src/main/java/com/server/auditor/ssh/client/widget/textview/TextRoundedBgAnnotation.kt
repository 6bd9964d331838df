/*
 * A ReplacementSpan that draws its text over a rounded background with a quarter of the text size
 * as padding on each side. getSize reserves the text width plus both paddings and keeps the
 * paint's font metrics; draw paints the background over that same width, then the text. The
 * background is a fill in backgroundColor when set, else the whole drawable, else left, middle and
 * right drawables side by side.
 */
package com.server.auditor.ssh.client.widget.textview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Marks a piece of text, such as a snippet variable, with a rounded background behind it: a fill
 * colour when set, else a background drawable, else a left cap, a stretched middle and a right
 * cap. The text keeps the paint of the line and gets a little room on both sides.
 */
class TextRoundedBgAnnotation : ReplacementSpan() {

    /**
     * When non-null it takes priority over all the drawables.
     */
    private var backgroundColor: Int? = null
    private var drawable: Drawable? = null
    private var drawableLeft: Drawable? = null
    private var drawableMid: Drawable? = null
    private var drawableRight: Drawable? = null

    fun setBackgroundColor(color: Int?) {
        backgroundColor = color
    }

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
    }

    fun setDrawableLeft(drawable: Drawable?) {
        drawableLeft = drawable
    }

    fun setDrawableMid(drawable: Drawable?) {
        drawableMid = drawable
    }

    fun setDrawableRight(drawable: Drawable?) {
        drawableRight = drawable
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let { paint.getFontMetricsInt(it) }
        // Example: textSize 40 gives padding 10, so text 100 px wide reserves 120.
        return (paint.measureText(text, start, end) + 2 * padding(paint)).roundToInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val padding = padding(paint)
        // Same width as getSize, so the background covers exactly the reserved space; the corner
        // radius equals the padding.
        val right = x + paint.measureText(text, start, end) + 2 * padding
        val color = backgroundColor
        if (color != null) {
            val fill = Paint(paint).apply { this.color = color; style = Paint.Style.FILL }
            canvas.drawRoundRect(RectF(x, top.toFloat(), right, bottom.toFloat()), padding, padding, fill)
        } else {
            drawBackground(canvas, x.roundToInt(), top, right.roundToInt(), bottom)
        }
        if (text != null) {
            // Drawn after the background so it stays on top, shifted right by one padding on the
            // line's baseline.
            canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        }
    }

    private fun drawBackground(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        val whole = drawable
        if (whole != null) {
            whole.setBounds(left, top, right, bottom)
            whole.draw(canvas)
            return
        }
        // intrinsicWidth is -1 for a drawable with no intrinsic size, so it becomes 0; a missing
        // cap also counts as 0 and the middle then reaches that edge.
        val capLeft = drawableLeft?.intrinsicWidth?.coerceAtLeast(0) ?: 0
        val capRight = drawableRight?.intrinsicWidth?.coerceAtLeast(0) ?: 0
        drawableLeft?.apply { setBounds(left, top, left + capLeft, bottom); draw(canvas) }
        drawableMid?.apply { setBounds(left + capLeft, top, right - capRight, bottom); draw(canvas) }
        drawableRight?.apply { setBounds(right - capRight, top, right, bottom); draw(canvas) }
    }

    private fun padding(paint: Paint): Float = paint.textSize / 4
}
