/*
 * Draws a stroked circle split into evenly spaced dashes, with an optional tinted drawable centred
 * inside it. Two linear animators drive the ring: one endlessly shifts the dash phase by a full
 * circumference, and the other grows each dash from its resting portion to the whole of its slot.
 * Layout and size changes rebuild the path, measure its length and recompute the dash intervals
 * and phase, and each draw builds a dash effect from those shared values. When growth ends without
 * being cancelled, rotation stops, the completion callback runs and the ring switches to filled,
 * which zeroes the intervals.
 */
package com.server.auditor.ssh.client.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.core.content.ContextCompat
import androidx.customview.view.AbsSavedState
import app.util.DimensionUtils
import app.util.ThemeUtils
import com.server.auditor.ssh.client.R

class DashRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var circumference = 0f
    /**
     * Holds dash length and gap length in pixels; updatePhase divides by its size, so it must keep
     * exactly two entries.
     */
    private val dashIntervals = floatArrayOf(0f, 0f)
    private var dashPhase = 0f
    /**
     * Fraction of each dash slot drawn at rest, and the start value of portionAnimator.
     */
    private var dashPortion = 0.5f
    private var dashCount = DEFAULT_DASH_COUNT

    /**
     * While true, updateDashIntervals writes zero for both dash and gap, whatever portion it is
     * given.
     */
    private var filled = false

    private var onComplete: (() -> Unit)? = null

    /**
     * Set only around the cancel in animateFill, so the doOnEnd that cancel triggers returns
     * early.
     */
    private var fillCancelled = false

    /**
     * Its start and end values come only from updatePhase, which shifts the phase by one
     * circumference, so the pattern makes one turn per second.
     */
    private val phaseAnimator: ValueAnimator = ValueAnimator().apply {
        interpolator = LinearInterpolator()
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            dashPhase = it.animatedValue as Float
            invalidate()
        }
    }

    /**
     * Values come from setDashPortion: dashPortion up to 1. startAnimations plays it forward and
     * animateFill(false) plays it in reverse; doOnStart clears filled so the intervals follow the
     * animated portion.
     */
    private val portionAnimator: ValueAnimator = ValueAnimator().apply {
        interpolator = LinearInterpolator()
        duration = 1000
        doOnStart {
            filled = false
        }
        addUpdateListener {
            val portion = it.animatedValue as Float
            updateDashIntervals(portion)
            invalidate()
        }
        // Runs after a forward run, a reversed run, or a cancel, so onComplete fires whichever way
        // the portion animation finished, except for the cancel made in animateFill.
        doOnEnd {
            if (fillCancelled) {
                return@doOnEnd
            }
            phaseAnimator.end()
            onComplete?.invoke()
            filled = true
            updateDashIntervals(dashPortion)
            invalidate()
        }
    }

    @ColorInt
    private var iconColor: Int = 0

    private var iconInset: Float = 0f

    private var icon: Drawable? = null

    private var iconVisible: Boolean = false

    init {
        paint.style = Paint.Style.STROKE
        iconColor = ContextCompat.getColor(context, android.R.color.white)
        iconInset = DimensionUtils.dp(0)
        iconVisible = true
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashRingView, 0, 0)
        val defaultColor = ThemeUtils.resolveThemeColor(context, R.attr.colorAccent)
        val dashRingColor = typedArray.getColor(R.styleable.DashRingView_dashRingColor, defaultColor)
        iconColor = typedArray.getColor(R.styleable.DashRingView_iconColor, defaultColor)
        iconVisible = typedArray.getBoolean(R.styleable.DashRingView_iconVisible, true)
        val width = typedArray.getDimension(R.styleable.DashRingView_dashRingWidth, DimensionUtils.dp(4))
        iconInset = typedArray.getDimension(R.styleable.DashRingView_iconPadding, DimensionUtils.dp(0))
        // mutate() gives this view its own drawable state, so tinting does not change other
        // drawables loaded from the same resource.
        icon = typedArray.getDrawable(R.styleable.DashRingView_dialpadIcon)?.mutate()
        icon?.setTint(iconColor)
        dashCount = typedArray.getInteger(R.styleable.DashRingView_dashCount, DEFAULT_DASH_COUNT)
        // With both bases set to 1, a value of 50% or 50%p both read as 0.5.
        val dashPortion = typedArray.getFraction(R.styleable.DashRingView_dashPortion, 1, 1, 0.5f)
        setDashPortion(dashPortion)

        paint.color = dashRingColor
        paint.strokeWidth = width

        typedArray.recycle()
    }

    private fun setDashPortion(portion: Float) {
        dashPortion = portion
        portionAnimator.setFloatValues(portion, 1f)
    }

    /**
     * Does nothing unless both the view and its window are visible. true snaps the ring back to
     * its resting dashes; false starts rotation and runs the growth backwards.
     */
    @MainThread
    fun animateFill(fillIn: Boolean) {
        if (visibility != VISIBLE || windowVisibility != VISIBLE) {
            return
        }
        if (fillIn) {
            // A running fill is cancelled without letting it finish, so doOnEnd skips its work and
            // onComplete is not invoked.
            if (portionAnimator.isRunning) {
                phaseAnimator.cancel()
                fillCancelled = true
                portionAnimator.cancel()
                fillCancelled = false
            }
            // Intervals return to the resting portion, or to zero if filled, and the phase is
            // recomputed from them.
            updateDashIntervals(dashPortion)
            updatePhase()
            invalidate()
        } else {
            if (!phaseAnimator.isRunning) {
                phaseAnimator.start()
            }
            // On a stopped animator this plays from 1 down to dashPortion; on a running one it
            // turns the current run around.
            portionAnimator.reverse()
        }
    }

    @MainThread
    fun fill() {
        filled = true
        updateDashIntervals(dashPortion)
        invalidate()
    }

    /**
     * Replaces any earlier callback; it is invoked from portionAnimator's end handler.
     */
    fun setOnComplete(callback: () -> Unit) {
        onComplete = callback
    }

    /**
     * Example: circumference 200 and dashCount 8 give a 25px slot; portion 0.5 gives dash 12.5 and
     * gap 12.5, and portion 1 gives dash 25 and gap 0.
     */
    private fun updateDashIntervals(portion: Float) {
        val (dashLength, dashGapLength) = if (filled) {
            Pair(0f, 0f)
        } else {
            val tickLength = circumference / dashCount
            Pair(portion * tickLength, tickLength * (1 - portion))
        }
        dashIntervals[0] = dashLength
        dashIntervals[1] = dashGapLength
    }

    /**
     * A DashPathEffect keeps the values it was built with, so a new one is made from the current
     * intervals and phase on each draw.
     */
    private fun applyDashEffect() {
        paint.pathEffect = DashPathEffect(dashIntervals, dashPhase)
    }

    /**
     * Returns early if the view is hidden or growth is already running; otherwise it makes sure
     * rotation is on and starts growth from dashPortion.
     */
    @MainThread
    fun startAnimations() {
        if (visibility != VISIBLE || windowVisibility != VISIBLE) {
            return
        }
        if (portionAnimator.isRunning) {
            return
        }
        if (!phaseAnimator.isRunning) {
            phaseAnimator.start()
        }
        portionAnimator.start()
    }

    fun setColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * Toggles rotation only and leaves the dash lengths alone.
     */
    @MainThread
    fun setIndeterminate(indeterminate: Boolean) {
        if (indeterminate) {
            if (phaseAnimator.isRunning) {
                return
            }
            phaseAnimator.start()
        } else {
            if (!phaseAnimator.isRunning) {
                return
            }
            phaseAnimator.end()
        }
    }

    /**
     * The icon is laid out right away, because onLayout may not run again after the icon changes.
     */
    fun setIcon(icon: Drawable) {
        if (this.icon == icon) {
            return
        }
        this.icon = icon.mutate()
        this.icon?.setTint(iconColor)
        this.icon?.let { layoutIcon(it) }
        invalidate()
    }

    fun setIconColor(@ColorInt color: Int) {
        iconColor = color
        icon?.setTint(iconColor)
        icon?.invalidateSelf()
    }

    fun setIconVisibility(visible: Boolean) {
        if (iconVisible == visible) {
            return
        }
        iconVisible = visible
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The icon is drawn first, so the ring is painted over it.
        if (iconVisible) {
            icon?.draw(canvas)
        }

        drawDashRing(canvas)
    }

    private fun drawDashRing(canvas: Canvas) {
        applyDashEffect()
        canvas.drawPath(path, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Order matters: the path must exist before it is measured, circumference before
        // intervals, and intervals before phase, since updatePhase reads the dash length.
        buildCirclePath()
        icon?.let { layoutIcon(it) }
        measurePath()
        updateDashIntervals(dashPortion)
        updatePhase()
        applyDashEffect()

    }

    /**
     * Repeats the onLayout sequence so path, length and dashes match the new size.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        buildCirclePath()
        icon?.let { layoutIcon(it) }
        measurePath()
        updateDashIntervals(dashPortion)
        updatePhase()
        applyDashEffect()
    }

    /**
     * Example: on a 100x80 view with stroke 4, the centre is (50, 40) and the radius is 40 - 4 =
     * 36. The stroke is centred on the path, so half of its width is left spare inside the bounds.
     */
    private fun buildCirclePath() {
        val x = (width / 2).toFloat()
        val y = (height / 2).toFloat()
        val radius = x.coerceAtMost(y) - paint.strokeWidth
        path.reset()
        path.addCircle(x, y, radius, Path.Direction.CW)
    }

    /**
     * Example: a 24px icon with inset 4 gets a 20x20 box; on a 100x80 view its bounds are (40, 30,
     * 60, 50).
     */
    private fun layoutIcon(icon: Drawable) {
        val x = width / 2
        val y = height / 2
        val paddingX = icon.intrinsicWidth - iconInset
        val paddingY = icon.intrinsicHeight - iconInset
        val left = (x - paddingX / 2f).toInt()
        val top = (y - paddingY / 2f).toInt()
        icon.setBounds(left, top, (left + paddingX).toInt(), (top + paddingY).toInt())
    }

    /**
     * The path is measured as closed; for a radius of 36 the circle is about 226.2px long.
     */
    private fun measurePath() {
        val measure = PathMeasure(path, true)
        circumference = measure.length
    }

    /**
     * The phase is half the dash length. For a 12.5px dash it is 6.25, and the animator then runs
     * from 6.25 to circumference + 6.25.
     */
    private fun updatePhase() {
        val phase = dashIntervals[0] / dashIntervals.size
        dashPhase = phase
        phaseAnimator.setFloatValues(phase, circumference + phase)
    }

    override fun onSaveInstanceState(): Parcelable =
        SavedState(super.onSaveInstanceState() ?: AbsSavedState.EMPTY_STATE).apply {
            savedIsFilled = filled
            savedDashRingCircumference = circumference
        }

    /**
     * Only the flag and length come back; onLayout and onSizeChanged recompute circumference from
     * the path.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        filled = state.savedIsFilled
        circumference = state.savedDashRingCircumference
    }

    /**
     * Written to the parcel as the filled flag, stored as 1 or 0, followed by circumference; it
     * must be read back in the same order.
     */
    class SavedState : AbsSavedState {
        var savedIsFilled = false
        var savedDashRingCircumference = 0f
        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            readFromParcel(source)
        }

        private fun readFromParcel(parcel: Parcel?) {
            parcel ?: return
            savedIsFilled = parcel.readInt() == 1
            savedDashRingCircumference = parcel.readFloat()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeInt(if(savedIsFilled) 1 else 0)
            parcel.writeFloat(savedDashRingCircumference)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    override fun createFromParcel(source: Parcel, reqLoader: ClassLoader?) =
                        SavedState(source, reqLoader)

                    override fun createFromParcel(source: Parcel): SavedState =
                        SavedState(source, null)

                    override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
                }
        }
    }

    companion object {
        /**
         * Used when the dashCount attribute is not set.
         */
        const val DEFAULT_DASH_COUNT = 8
    }
}
