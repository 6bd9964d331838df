/*
 * Draws a notification dot over the drawer arrow icon, with a pulse ring drawn over the dot. The
 * severity string picks one color, which both paints share. Calling setSeverity recolors the
 * paints, redraws, and starts an animator set that grows the ring and fades it in, then reverses.
 * The update listeners store each animated value and invalidate, so draw picks up the new frame.
 * Only "critical" or "medium" draw anything beyond the arrow.
 */
package com.server.auditor.ssh.client.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.LinearInterpolator
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R

class NotificationDotDrawable(context: Context) : DrawerArrowDrawable(context) {

    private val offsetX =
            context.resources.getDimensionPixelSize(R.dimen.drawer_notification_dot_x_offset)
    private val offsetY =
            context.resources.getDimensionPixelSize(R.dimen.drawer_notification_dot_y_offset)
    private val dotSize =
            context.resources.getDimensionPixelSize(R.dimen.drawer_notification_dot_size)

    private val colorCritical = ContextCompat.getColor(context, R.color.palette_red)
    private val colorMedium = ContextCompat.getColor(context, R.color.palette_green)
    private val colorNone = ContextCompat.getColor(context, android.R.color.transparent)

    private val dotPaint = Paint().apply {
        isAntiAlias = true
    }

    private val pulsePaint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * REVERSE with repeatCount 1 plays forward once, then backward once, so each start gives one
     * pulse that ends at radius 0.
     */
    private val radiusAnimator = ValueAnimator.ofFloat(0f, dotSize * 4f).apply {
        repeatMode = ValueAnimator.REVERSE
        repeatCount = 1
        addUpdateListener { updateRadius(it) }
    }

    /**
     * The peak alpha is 255 * 0.8 = 204.
     */
    private val alphaAnimator = ValueAnimator.ofInt(0, (255 * 0.8).toInt()).apply {
        repeatMode = ValueAnimator.REVERSE
        repeatCount = 1
        addUpdateListener { updateAlpha(it) }
    }

    /**
     * The set's duration applies to each child, so both run 800 ms forward and 800 ms back in
     * step: 1600 ms per pulse.
     */
    private val animatorSet = AnimatorSet().apply {
        duration = 800L
        interpolator = LinearInterpolator()
        playTogether(radiusAnimator, alphaAnimator)
    }

    private var pulseRadius = 0f
    private var severity: String = ""

    private fun updateAlpha(animation: ValueAnimator) {
        pulsePaint.alpha = animation.animatedValue as Int
        invalidateSelf()
    }

    private fun updateRadius(animation: ValueAnimator) {
        pulseRadius = animation.animatedValue as Float
        invalidateSelf()
    }

    private fun drawPulse(canvas: Canvas) {
        canvas.drawCircle(offsetX.toFloat(), offsetY.toFloat(), pulseRadius, pulsePaint)
    }

    private fun drawDot(canvas: Canvas) {
        // The dot fades out as the drawer arrow progresses.
        dotPaint.alpha = (255f - progress * 255f).toInt()
        canvas.drawCircle(offsetX.toFloat(), offsetY.toFloat(), dotSize.toFloat(), dotPaint)
    }

    private fun updateColors() {
        // Any other string maps to transparent, and draw skips the dot for it anyway.
        val color = when (severity) {
            "critical" -> colorCritical
            "medium" -> colorMedium
            else -> colorNone
        }

        dotPaint.color = color
        pulsePaint.color = color
    }

    /**
     * Setting the severity recolors both paints and redraws, and starts one pulse for the
     * critical or medium severity.
     */
    fun setSeverity(value: String) {
        severity = value
        updateColors()
        invalidateSelf()
        if (severity == "critical" || severity == "medium") animatorSet.start()
    }

    override fun draw(canvas: Canvas) {
        // The arrow is drawn first so the dot and pulse paint over it.
        super.draw(canvas)

        if (severity == "critical" || severity == "medium") {
            drawDot(canvas)
            drawPulse(canvas)
        }
    }
}
