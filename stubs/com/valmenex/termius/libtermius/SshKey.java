// Stands in for the native engine's SSH key: holds the OpenSSH public key line derived from a private key.
package com.valmenex.termius.libtermius;

public class SshKey {

    private final String publicKey;

    public SshKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
