package app.tagswipe

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View

/**
 * A touch listener that lets every touch through and tells when one ends (the finger lifted or the
 * gesture was taken away).
 */
open class TouchInterceptView(protected val context: Context) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            onTouchEnded()
        }
        return false
    }

    open fun onTouchEnded() = Unit
}
