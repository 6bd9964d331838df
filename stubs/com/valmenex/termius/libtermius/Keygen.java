// Stands in for the native engine's key tools on JSch: reads PEM, PKCS#8, OpenSSH and PuTTY private keys, tells
// whether they are encrypted and whether a passphrase opens them, derives the OpenSSH public key line, generates
// key pairs and reads OpenSSH certificates.
package com.valmenex.termius.libtermius;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.OpenSshCertificates;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public final class Keygen {

    private static final String PUTTY_PREFIX = "PuTTY-User-Key-File-";
    private static final String CERTIFICATE_SUFFIX = "-cert-v01@openssh.com";

    private Keygen() {
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey != null && privateKey.trim().startsWith(PUTTY_PREFIX);
    }

    public static boolean checkPuttyKeyIsEncrypted(String privateKey) {
        return checkPrivateKeyIsPuttyKey(privateKey) && checkPrivateKeyEncrypted(privateKey);
    }

    public static boolean validatePrivateKeyFormat(String privateKey) {
        return load(privateKey) != null;
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        KeyPair pair = load(privateKey);
        return pair != null && pair.isEncrypted();
    }

    /**
     * Whether the passphrase opens the key; an unencrypted key is opened by any passphrase.
     */
    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String passphrase) {
        return privateKey != null && SshAgentStorage.isKeyUsable(privateKey, passphrase);
    }

    /**
     * Returns the OpenSSH public key line ("type base64"), or "" when the key is not recognised or
     * the passphrase does not open it.
     */
    public static String generatePublicFromPrivate(String privateKey, String passphrase) {
        KeyPair pair = open(privateKey, passphrase);
        return pair != null ? publicLine(pair, null) : "";
    }

    /**
     * Reads a PuTTY key: its public key line with the file's comment and the key unencrypted in the
     * OpenSSH format. Null when the file is malformed or an encrypted key is not opened by the
     * passphrase.
     */
    public static SshKey generateSshKeyFromPuttyKey(String privateKey, String passphrase, boolean isEncrypted) {
        if (!checkPrivateKeyIsPuttyKey(privateKey)) {
            return null;
        }
        KeyPair pair = open(privateKey, isEncrypted ? passphrase : null);
        if (pair == null) {
            return null;
        }
        String comment = pair.getPublicKeyComment();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pair.writeOpenSSHv1PrivateKey(out, null);
            return new SshKey(publicLine(pair, comment), out.toString(StandardCharsets.US_ASCII.name()));
        } catch (JSchException | java.io.IOException e) {
            return null;
        }
    }

    /**
     * Generates a key pair as ssh-keygen does: type "ed25519", "ecdsa" (bits 256, 384 or 521) or
     * "rsa" (bits 2048 and up). The private key is in the OpenSSH format, encrypted when a
     * passphrase is given. Null for an unknown type or size.
     */
    public static SshKey generateSshKey(String type, int bits, String passphrase, String comment) {
        int keyType;
        switch (type) {
            case "ed25519": keyType = KeyPair.ED25519; break;
            case "ecdsa": keyType = KeyPair.ECDSA; break;
            case "rsa": keyType = KeyPair.RSA; break;
            default: return null;
        }
        try {
            KeyPair pair = KeyPair.genKeyPair(new JSch(), keyType, bits);
            byte[] pass = passphrase == null || passphrase.isEmpty()
                    ? null : passphrase.getBytes(StandardCharsets.UTF_8);
            pair.setPublicKeyComment(comment == null ? "" : comment);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pair.writeOpenSSHv1PrivateKey(out, pass);
            return new SshKey(publicLine(pair, null), out.toString(StandardCharsets.US_ASCII.name()));
        } catch (JSchException | java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether the text is an OpenSSH certificate line ("type-cert-v01@openssh.com base64 [comment]")
     * that can be read.
     */
    public static boolean checkPublicKeyIsCertificate(String text) {
        return generateSshCertificateInfo(text, null) != null;
    }

    /**
     * Reads an OpenSSH certificate line. When a public key line is given, the certificate must
     * certify that key. Null when the text is no readable certificate or certifies another key.
     */
    public static SshCertificateInfo generateSshCertificateInfo(String certificate, String publicKey) {
        byte[] blob = keyBlob(certificate);
        if (blob == null || !certificate.trim().split("\\s+")[0].endsWith(CERTIFICATE_SUFFIX)) {
            return null;
        }
        try {
            OpenSshCertificates.Fields fields = OpenSshCertificates.parse(blob);
            if (publicKey != null && !Arrays.equals(fields.getCertifiedPublicKey(), keyBlob(publicKey))) {
                return null;
            }
            return new SshCertificateInfo(fields.getValidBefore());
        } catch (JSchException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The binary key of an OpenSSH public key or certificate line; null when the line has none.
     */
    private static byte[] keyBlob(String line) {
        if (line == null) {
            return null;
        }
        String[] parts = line.trim().split("\\s+");
        if (parts.length < 2) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(parts[1]);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static KeyPair load(String privateKey) {
        if (privateKey == null || privateKey.trim().isEmpty()) {
            return null;
        }
        try {
            return KeyPair.load(new JSch(), privateKey.trim().getBytes(StandardCharsets.UTF_8), null);
        } catch (JSchException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The key pair, decrypted when encrypted; null when it cannot be read or opened.
     */
    private static KeyPair open(String privateKey, String passphrase) {
        KeyPair pair = load(privateKey);
        if (pair == null || pair.isEncrypted() && (passphrase == null || !pair.decrypt(passphrase))) {
            return null;
        }
        return pair;
    }

    private static String publicLine(KeyPair pair, String comment) {
        byte[] blob = pair.getPublicKeyBlob();
        if (blob == null) {
            return "";
        }
        String line = pair.getKeyTypeString() + " " + Base64.getEncoder().encodeToString(blob);
        return comment == null || comment.isEmpty() ? line : line + " " + comment;
    }
}
