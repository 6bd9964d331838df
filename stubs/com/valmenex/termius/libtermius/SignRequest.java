// Stands in for the native engine's request to sign data with a key that is held outside the engine
// (a key behind a biometric prompt): the public key blob and the data to sign.
package com.valmenex.termius.libtermius;

public class SignRequest {

    private final byte[] publicKeyBlob;
    private final byte[] data;

    public SignRequest(byte[] publicKeyBlob, byte[] data) {
        this.publicKeyBlob = publicKeyBlob;
        this.data = data;
    }

    public byte[] getPublicKeyBlob() {
        return publicKeyBlob;
    }

    public byte[] getData() {
        return data;
    }
}
