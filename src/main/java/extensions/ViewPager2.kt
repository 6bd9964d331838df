package extensions

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Scrolls to the page over the given time, by a fake drag, instead of the pager's own fixed speed.
 */
fun ViewPager2.smoothScrollTo(position: Int, durationMillis: Long) {
    val distance = (position - currentItem) * width
    if (distance == 0 || width == 0) {
        setCurrentItem(position, false)
        return
    }
    var dragged = 0
    ValueAnimator.ofInt(0, distance).apply {
        duration = durationMillis
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener { animator ->
            val value = animator.animatedValue as Int
            fakeDragBy(-(value - dragged).toFloat())
            dragged = value
        }
        addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: android.animation.Animator) {
                beginFakeDrag()
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                endFakeDrag()
                // The drag may stop short of the page by rounding; land on it exactly.
                if (currentItem != position) setCurrentItem(position, false)
            }
        })
        start()
    }
}
