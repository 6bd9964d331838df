package com.server.auditor.ssh.client.synchronization;

/**
 * Unchecked failure to encrypt a value, carrying the cause.
 */
public class FailedToEncryptException extends RuntimeException {

    public FailedToEncryptException(Throwable cause) {
        super(cause);
    }
}
