package app.history;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.EmailCheckResult;

import app.util.SshUriUtils;

import kotlin.text.StringsKt;

/**
 * Validates a proxy address string.
 *
 *  - Blank (empty / whitespace-only) input  -> error "required_field"
 *  - Address fails SSH-host format check    -> error "error_incorrect_format"
 *  - Valid address                          -> success
 */
public final class ProxyAddressValidator {

    /**
     * Validate shared logic.
     *
     * @param proxyAddress The proxy host string to validate (must not be null)
     * @return An {@link EmailCheckResult} carrying success/failure and an optional error message
     */
    @NonNull
    public final EmailCheckResult validateProxyAddress(@NonNull final String proxyAddress) {
        // --- blank guard --------------------------------------------------------------
        if (StringsKt.isBlank(proxyAddress)) {
            return new EmailCheckResult(
                Boolean.valueOf(false),
                new ConnectionInfo.MessageResId(R.string.required_field)
            );
        }

        // --- format guard -------------------------------------------------------------
        final boolean validSshHost = SshUriUtils.isValidSshHost(proxyAddress);
        if (!validSshHost) {
            return new EmailCheckResult(
                Boolean.valueOf(false),
                new ConnectionInfo.MessageResId(R.string.error_incorrect_format)
            );
        }

        // --- success ------------------------------------------------------------------
        // Default-argument constructor: no message.
        return new EmailCheckResult(Boolean.valueOf(true), null, 2, null);
    }
}
