package validation

import android.widget.EditText
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

/**
 * Checks the text of an input field, optionally showing the error on its layout.
 */
class TextInputValidator(
    private val inputLayout: TextInputLayout,
    private val editText: EditText
) {

    fun validate(check: (String?) -> Boolean): Boolean = check(editText.text?.toString())

    /**
     * Shows the error while the check fails and clears it once the text passes.
     */
    fun validateWithError(@StringRes errorRes: Int, check: (String?) -> Boolean): Boolean {
        val isValid = validate(check)
        inputLayout.error = if (isValid) null else inputLayout.context.getString(errorRes)
        return isValid
    }
}
