package animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Flips the attach button over to the detach button: the first half folds one away, the second
 * half unfolds the other. After reverse() it flips from detach back to attach.
 */
class KeyButtonsAnimation(
    private val attachButton: View,
    private val detachButton: View
) : Animation() {

    private var isReversed = false

    init {
        duration = 300L
    }

    fun reverse() {
        isReversed = true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val from = if (isReversed) detachButton else attachButton
        val to = if (isReversed) attachButton else detachButton
        if (interpolatedTime < 0.5f) {
            from.visibility = View.VISIBLE
            to.visibility = View.GONE
            from.scaleX = 1f - 2f * interpolatedTime
        } else {
            from.visibility = View.GONE
            from.scaleX = 1f
            to.visibility = View.VISIBLE
            to.scaleX = 2f * interpolatedTime - 1f
        }
    }
}
