package keytype;

import android.text.TextUtils;

import com.valmenex.termius.libtermius.Keygen;

/**
 * Names the algorithm of a private key the way OpenSSH public keys do ("ssh-rsa", "ssh-ed25519",
 * "ecdsa-sha2-nistp256", "ssh-dss").
 */
public class KeyTypeResolver {

    /**
     * A type already known is kept. Otherwise it is read from the PuTTY header, from the public key
     * of an unencrypted key, or from the PEM label of an encrypted one; when none tells, the known
     * type is returned as it is.
     */
    public String resolve(String knownType, String privateKey) {
        if (!TextUtils.isEmpty(knownType) || TextUtils.isEmpty(privateKey)) {
            return knownType;
        }
        String text = privateKey.trim();
        if (Keygen.checkPrivateKeyIsPuttyKey(text)) {
            int colon = text.indexOf(':');
            int lineEnd = text.indexOf('\n');
            return text.substring(colon + 1, lineEnd < 0 ? text.length() : lineEnd).trim();
        }
        String publicKey = Keygen.generatePublicFromPrivate(text, "");
        if (!TextUtils.isEmpty(publicKey)) {
            return publicKey.substring(0, publicKey.indexOf(' '));
        }
        if (text.startsWith("-----BEGIN RSA PRIVATE KEY-----")) {
            return "ssh-rsa";
        }
        if (text.startsWith("-----BEGIN DSA PRIVATE KEY-----")) {
            return "ssh-dss";
        }
        return knownType;
    }
}
