// Stands in for the native engine's certificate info: what the key tools read from an OpenSSH certificate.
package com.valmenex.termius.libtermius;

public class SshCertificateInfo {

    private static final long FOREVER = -1L;

    private final long validBefore;

    public SshCertificateInfo(long validBefore) {
        this.validBefore = validBefore;
    }

    /**
     * The end of the certificate's validity in seconds since the epoch, or null when it never expires.
     */
    public Long getValidBefore() {
        return validBefore == FOREVER ? null : validBefore;
    }
}
