package app.util

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The fragment's arguments, or an empty bundle when it was given none.
 */
fun Fragment.argumentsBundle(): Bundle = arguments ?: Bundle.EMPTY

/**
 * getLong gives 0 for a missing key, so the key is checked first and the default stands in for
 * it.
 */
fun Bundle.getLongOrDefault(key: String, defaultValue: Long?): Long? =
    if (containsKey(key)) getLong(key) else defaultValue
