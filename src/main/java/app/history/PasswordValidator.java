package app.history;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.EmailCheckResult;

import java.util.Objects;

/**
 * Validates a password represented as a byte array.
 *
 *   - Empty array   -> error "error_empty_password"
 *   - Non-empty     -> valid
 */
public final class PasswordValidator {

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Validates {@code encodedPassword} and returns an {@link EmailCheckResult}.
     *
     * @param encodedPassword the raw bytes of the password; never {@code null}
     * @return {@link EmailCheckResult} containing {@code valid=true/false} and
     *         an optional {@link ConnectionInfo} with an error message resource ID
     */
    @NonNull
    public final EmailCheckResult validatePassword(@NonNull byte[] encodedPassword) {
        Objects.requireNonNull(encodedPassword, "encodedPassword");

        // ------------------------------------------------------------------
        // 1. Empty-password check
        // ------------------------------------------------------------------
        if (encodedPassword.length == 0) {
            return new EmailCheckResult(
                    Boolean.valueOf(false),
                    (ConnectionInfo) new ConnectionInfo.MessageResId(R.string.error_empty_password)
            );
        }

        // ------------------------------------------------------------------
        // 2. Valid password
        // ------------------------------------------------------------------
        // Default-argument constructor: no message.
        return new EmailCheckResult(true, null, 2, null);
    }
}
