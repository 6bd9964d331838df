package app.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.EmailCheckResult;

import kotlin.ranges.IntRange;

/**
 * Validates an optional port number.
 *
 * Port is considered valid when:
 * <ul>
 *     <li>It is absent ({@code null})</li>
 *     <li>It is present and within the range [0, 65535]</li>
 * </ul>
 */
public final class PortValidator {

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Validates {@code port}.
     *
     * @param port the port value to check; {@code null} means no port was
     *             provided (valid), non-null means it must be within [0, 65535]
     * @return {@link EmailCheckResult} with {@code valid=true} on success, or
     *         {@code valid=false} with {@link ConnectionInfo.MessageResId} when
     *         the port is out of range
     */
    @NonNull
    public final EmailCheckResult validatePort(@Nullable final Integer port) {
        // If a port is explicitly provided (non-null) it must be in range.
        // When absent (null) validation is skipped and success is reported.
        EmailCheckResult emailCheckResult;
        // The range is inclusive at both ends, so 0 and 65535 pass while -1 and 65536 fail; null
        // skips the check entirely.
        if (port != null && !new IntRange(0, 65535).contains(port.intValue())) {
            emailCheckResult = new EmailCheckResult(
                    false,
                    (ConnectionInfo) new ConnectionInfo.MessageResId(R.string.error_incorrect_port)
            );
        } else {
            // Reached for null as well as in-range ports.
            emailCheckResult = new EmailCheckResult(true, null, 2, null);
        }
        return emailCheckResult;
    }
}
