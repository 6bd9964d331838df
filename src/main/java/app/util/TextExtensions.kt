package app.util

import android.text.Editable

/**
 * The text of a field as a plain string; a field with no text gives "".
 */
fun Editable?.extractText(): String = this?.toString() ?: ""
