// Not a stand-in: opens JSch's own OpenSSH certificate parser, which JSch keeps package-private, to the
// engine's key tools (com.valmenex.termius.libtermius.Keygen).
package com.jcraft.jsch;

public final class OpenSshCertificates {

    private OpenSshCertificates() {
    }

    /**
     * Reads the binary form of a certificate (the base64 field of its line, decoded).
     */
    public static Fields parse(byte[] blob) throws JSchException {
        return new Fields(OpenSshCertificateParser.parse(new JSch().instLogger, blob));
    }

    public static final class Fields {
        private final OpenSshCertificate certificate;

        private Fields(OpenSshCertificate certificate) {
            this.certificate = certificate;
        }

        /**
         * The binary form of the key the certificate certifies.
         */
        public byte[] getCertifiedPublicKey() {
            return certificate.getCertificatePublicKey();
        }

        /**
         * Seconds since the epoch, unsigned; -1 is "forever".
         */
        public long getValidBefore() {
            return certificate.getValidBefore();
        }
    }
}
