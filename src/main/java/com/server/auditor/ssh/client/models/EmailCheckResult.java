package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.help.ConnectionInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The result of a validator: whether the input passed, and the message to show when it did not.
 */
public final class EmailCheckResult {
    private final boolean valid;
    private final ConnectionInfo message;

    public EmailCheckResult(boolean valid, ConnectionInfo message) {
        this.valid = valid;
        this.message = message;
    }

    /**
     * The form with a default message: bit 2 of mask leaves the message out.
     */
    public EmailCheckResult(boolean valid, ConnectionInfo message, int mask, DefaultConstructorMarker marker) {
        this(valid, (mask & 2) != 0 ? null : message);
    }

    public boolean isValid() {
        return valid;
    }

    public ConnectionInfo getMessage() {
        return message;
    }
}
