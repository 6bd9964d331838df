/*
 * Exposes key material both as raw bytes and as a key pair.
 */
package app.teamkey;

import com.valmenex.termius.libtermius.crypto.KeyPair;

public interface KeyMaterial {

    byte[] getKeyBytes();

    KeyPair getKeyPair();
}
