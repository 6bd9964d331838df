package app.util

import android.content.res.Resources

/** Converts density-independent pixels to pixels on this device's screen. */
object DimensionUtils {
    @JvmStatic
    fun dp(value: Int): Float = value * Resources.getSystem().displayMetrics.density
}
