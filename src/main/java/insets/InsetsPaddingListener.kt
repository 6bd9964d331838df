package insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view by the insets of the given types (system bars, keyboard...) on top of the padding
 * it had when the listener first ran, so repeated insets do not add up.
 */
class InsetsPaddingListener(vararg types: Int) : OnApplyWindowInsetsListener {

    private val typeMask = types.fold(0) { mask, type -> mask or type }
    private var initialPadding: IntArray? = null

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val base = initialPadding
            ?: intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
                .also { initialPadding = it }
        val bars = insets.getInsets(typeMask)
        view.setPadding(base[0] + bars.left, base[1] + bars.top, base[2] + bars.right, base[3] + bars.bottom)
        return insets
    }
}
