// Stands in for the native engine's key tools on JSch: reads PEM, PKCS#8, OpenSSH and PuTTY private keys, tells
// whether they are encrypted and whether a passphrase opens them, derives the OpenSSH public key line, generates
// key pairs and reads OpenSSH certificates. Hardware security keys' OpenSSH private keys, which JSch does not
// read, it reads itself.
package com.valmenex.termius.libtermius;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.OpenSshCertificates;
import com.jcraft.jsch.jbcrypt.BCrypt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
        return load(privateKey) != null || SecurityKeyFile.read(privateKey) != null;
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        KeyPair pair = load(privateKey);
        SecurityKeyFile securityKey = pair == null ? SecurityKeyFile.read(privateKey) : null;
        return pair != null ? pair.isEncrypted() : securityKey != null && securityKey.isEncrypted();
    }

    /**
     * Whether the passphrase opens the key; an unencrypted key is opened by any passphrase.
     */
    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String passphrase) {
        SecurityKeyFile securityKey = SecurityKeyFile.read(privateKey);
        return securityKey != null ? securityKey.opens(passphrase)
                : privateKey != null && SshAgentStorage.isKeyUsable(privateKey, passphrase);
    }

    /**
     * Returns the OpenSSH public key line ("type base64"), or "" when the key is not recognised or
     * the passphrase does not open it.
     */
    public static String generatePublicFromPrivate(String privateKey, String passphrase) {
        KeyPair pair = open(privateKey, passphrase);
        if (pair != null) {
            return publicLine(pair, null);
        }
        SecurityKeyFile securityKey = SecurityKeyFile.read(privateKey);
        return securityKey != null && securityKey.opens(passphrase)
                ? securityKey.type() + " " + Base64.getEncoder().encodeToString(securityKey.publicBlob) : "";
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

    /**
     * A hardware security key's key (an "sk-" type of OpenSSH's PROTOCOL.u2f) in the OpenSSH private
     * key format (PROTOCOL.key): the cipher and KDF of its private part, its public key and the
     * private part, which holds the public key's fields again, the flags, the key handle the security
     * key signs with, a reserved string and the comment.
     */
    private static final class SecurityKeyFile {
        private static final String BEGIN = "-----BEGIN OPENSSH PRIVATE KEY-----";
        private static final String END = "-----END OPENSSH PRIVATE KEY-----";
        private static final String MAGIC = "openssh-key-v1\0";

        private final String cipher;
        private final String kdf;
        private final byte[] kdfOptions;
        private final byte[] publicBlob;
        private final byte[] privatePart;

        private SecurityKeyFile(ByteBuffer in) {
            cipher = new String(string(in), StandardCharsets.US_ASCII);
            kdf = new String(string(in), StandardCharsets.US_ASCII);
            kdfOptions = string(in);
            if (in.getInt() != 1) {
                throw new IllegalArgumentException("One key expected");
            }
            publicBlob = string(in);
            privatePart = string(in);
        }

        /**
         * Null when the text is no such key, or an unencrypted one whose private part does not
         * hold its public key.
         */
        static SecurityKeyFile read(String privateKey) {
            String text = privateKey != null ? privateKey.trim() : "";
            if (!text.startsWith(BEGIN) || !text.endsWith(END)) {
                return null;
            }
            try {
                ByteBuffer in = ByteBuffer.wrap(Base64.getMimeDecoder().decode(
                        text.substring(BEGIN.length(), text.length() - END.length())));
                byte[] magic = new byte[MAGIC.length()];
                in.get(magic);
                if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                    return null;
                }
                SecurityKeyFile file = new SecurityKeyFile(in);
                return !in.hasRemaining() && file.type().startsWith("sk-")
                        && (file.isEncrypted() || file.opens(null)) ? file : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        boolean isEncrypted() {
            return !"none".equals(cipher);
        }

        String type() {
            return new String(string(ByteBuffer.wrap(publicBlob)), StandardCharsets.US_ASCII);
        }

        /**
         * Whether the passphrase opens the private part (any passphrase when it is not encrypted):
         * its two check numbers agree, it holds the public key's fields, and its padding counts
         * 1, 2, 3...
         */
        boolean opens(String passphrase) {
            try {
                ByteBuffer in = ByteBuffer.wrap(decrypt(passphrase));
                boolean checked = in.getInt() == in.getInt();
                byte[] publicFields = new byte[publicBlob.length];
                in.get(publicFields);
                in.get();
                string(in);
                string(in);
                string(in);
                for (int pad = 1; in.hasRemaining(); pad++) {
                    if (in.get() != pad) {
                        return false;
                    }
                }
                return checked && Arrays.equals(publicFields, publicBlob);
            } catch (GeneralSecurityException | RuntimeException e) {
                return false;
            }
        }

        /**
         * The private part, decrypted when a cipher encrypts it: aes256-ctr, as ssh-keygen writes it,
         * under the key and IV that bcrypt_pbkdf derives from the passphrase and the salt and rounds of
         * the KDF options.
         */
        private byte[] decrypt(String passphrase) throws GeneralSecurityException {
            if (!isEncrypted()) {
                return privatePart;
            }
            if (passphrase == null || passphrase.isEmpty() || !"aes256-ctr".equals(cipher) || !"bcrypt".equals(kdf)) {
                throw new GeneralSecurityException("Not opened: " + cipher + ", " + kdf);
            }
            ByteBuffer options = ByteBuffer.wrap(kdfOptions);
            byte[] salt = string(options);
            byte[] keyAndIv = new byte[48];
            new BCrypt().pbkdf(passphrase.getBytes(StandardCharsets.UTF_8), salt, options.getInt(), keyAndIv);
            Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
            return aes.doFinal(privatePart);
        }

        /**
         * An SSH string: its length, then its bytes.
         */
        private static byte[] string(ByteBuffer in) {
            int length = in.getInt();
            if (length < 0 || length > in.remaining()) {
                throw new IllegalArgumentException("Truncated");
            }
            byte[] bytes = new byte[length];
            in.get(bytes);
            return bytes;
        }
    }
}
