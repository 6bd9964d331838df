// Stands in for the native engine's SSH key: holds the OpenSSH public key line derived from a private key
// and, for a converted PuTTY key, the private key in PEM form.
package com.valmenex.termius.libtermius;

public class SshKey {

    private final String publicKey;
    private final String privateKey;

    public SshKey(String publicKey) {
        this(publicKey, null);
    }

    public SshKey(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
