// Stands in for the native engine's agent key store: the keys a forwarded SSH agent offers, held for the
// lifetime of the session service, and handed to JSch as its identity repository.
package com.valmenex.termius.libtermius;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SshAgentStorage {

    private final JSch jsch = new JSch();
    private final Map<String, String> publicKeys = new LinkedHashMap<>();

    /**
     * Adds a key; a null private key (a key held behind a biometric prompt) only records the public
     * part. The same public key is added once.
     */
    public synchronized void addKey(String publicKey, String privateKey, String passphrase) {
        String name = publicKey != null ? publicKey.trim() : String.valueOf(privateKey != null ? privateKey.hashCode() : 0);
        if (publicKeys.containsKey(name)) {
            return;
        }
        publicKeys.put(name, privateKey);
        if (privateKey == null) {
            return;
        }
        try {
            byte[] pass = passphrase != null ? passphrase.getBytes(StandardCharsets.UTF_8) : null;
            jsch.addIdentity(name, privateKey.getBytes(StandardCharsets.UTF_8),
                    publicKey != null ? publicKey.getBytes(StandardCharsets.UTF_8) : null, pass);
        } catch (JSchException e) {
            publicKeys.remove(name);
        }
    }

    public synchronized int size() {
        return jsch.getIdentityRepository().getIdentities().size();
    }

    /**
     * The JSch instance whose identities the agent forwarding channel offers.
     */
    public JSch getJSch() {
        return jsch;
    }

    static boolean isKeyUsable(String privateKey, String passphrase) {
        try {
            KeyPair pair = KeyPair.load(new JSch(), privateKey.getBytes(StandardCharsets.UTF_8), null);
            return !pair.isEncrypted() || pair.decrypt(passphrase);
        } catch (JSchException e) {
            return false;
        }
    }
}
