package themes

import android.content.Context
import android.util.TypedValue

object ThemeAttrs {

    /**
     * The resource id that the theme attribute points at in the context's theme; 0 when the theme
     * does not set it.
     */
    fun resolve(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }
}
