package util

import android.content.res.Resources
import android.util.TypedValue

object ResourceUtils {

    /**
     * A dimension resource given as a plain float (type="dimen" format="float").
     */
    @JvmStatic
    fun getFloatDimen(resources: Resources, id: Int): Float {
        val value = TypedValue()
        resources.getValue(id, value, true)
        return value.float
    }
}
