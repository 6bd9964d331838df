package extensions

import android.util.SparseArray

/**
 * The values of the array in key order.
 */
fun <T> SparseArray<T>.toValueIterable(): Iterable<T> =
    (0 until size()).map { valueAt(it) }
