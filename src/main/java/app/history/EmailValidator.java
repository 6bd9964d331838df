package app.history;

import android.util.Patterns;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.EmailCheckResult;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Validates an email address string.
 *
 *  - Blank (empty / whitespace-only) input  -> error "required_field"
 *  - Input that does not match EMAIL_ADDRESS -> error "error_enter_valid_email"
 *  - Valid email address                    -> pass
 */
public final class EmailValidator {

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Validates {@code email} and returns an {@link EmailCheckResult}.
     *
     * @param email the string to validate; must not be {@code null}
     * @return result of validation
     */
    @NonNull
    public final EmailCheckResult validateEmail(@NonNull final String email) {
        Intrinsics.checkNotNullParameter(email, "email");

        // --- blank check -----------------------------------------------
        // Empty or whitespace-only strings count as blank.
        if (StringsKt.isBlank(email)) {
            return new EmailCheckResult(
                    false,
                    new ConnectionInfo.MessageResId(R.string.required_field));
        }

        // --- format check ----------------------------------------------
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new EmailCheckResult(
                    false,
                    new ConnectionInfo.MessageResId(R.string.error_enter_valid_email));
        }

        // --- success ---------------------------------------------------
        // Default-argument constructor: no message.
        return new EmailCheckResult(true, null, 2, null);
    }
}
