/*
 * Bar of four equal segments with gaps between them. The score fills segments from the left, and
 * every filled segment takes the colour for the current score.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Four segments that fill with the password's strength score (0 to 4), from red to green.
 */
class PasswordStrengthBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The score the bar shows: 0 (none or weak) to 4 (strong). */
    var score: Int = 0
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Out-of-range input is clamped: 7 becomes 4 and -1 becomes 0.
     */
    fun setStrength(strength: Int) {
        score = strength.coerceIn(0, SEGMENTS)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val gap = resources.displayMetrics.density * 4
        // The three gaps come off the width first; at 400 px and density 1 the gaps are 4 px each,
        // so each segment is (400 - 12) / 4 = 97 px.
        val segmentWidth = (width - gap * (SEGMENTS - 1)) / SEGMENTS
        for (index in 0 until SEGMENTS) {
            // Score 2 fills the first two segments with COLORS[1], orange, and leaves the last two
            // grey.
            paint.color = if (index < score) COLORS[score - 1] else EMPTY_COLOR
            val left = index * (segmentWidth + gap)
            canvas.drawRect(left, 0f, left + segmentWidth, height.toFloat(), paint)
        }
    }

    private companion object {
        const val SEGMENTS = 4
        val COLORS = intArrayOf(
            Color.rgb(0xE5, 0x39, 0x35),
            Color.rgb(0xFB, 0x8C, 0x00),
            Color.rgb(0xFD, 0xD8, 0x35),
            Color.rgb(0x43, 0xA0, 0x47)
        )
        val EMPTY_COLOR = Color.rgb(0x9E, 0x9E, 0x9E)
    }
}
