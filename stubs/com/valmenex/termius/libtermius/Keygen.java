// Stands in for the native engine's key tools: recognises PEM, PKCS#8, OpenSSH and PuTTY private keys, tells
// whether they are encrypted, and derives the OpenSSH public key line with the JDK's crypto; passphrase checks
// and the PuTTY conversion go through JSch.
package com.valmenex.termius.libtermius;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Keygen {

    private static final Pattern PEM = Pattern.compile(
            "-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);
    private static final String PUTTY_PREFIX = "PuTTY-User-Key-File-";
    private static final byte[] OPENSSH_MAGIC = "openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII);

    private static final String OID_RSA = "1.2.840.113549.1.1.1";
    private static final String OID_DSA = "1.2.840.10040.4.1";
    private static final String OID_EC = "1.2.840.10045.2.1";
    private static final String OID_ED25519 = "1.3.101.112";

    private Keygen() {
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey != null && privateKey.trim().startsWith(PUTTY_PREFIX);
    }

    public static boolean checkPuttyKeyIsEncrypted(String privateKey) {
        PuttyKey key = PuttyKey.parse(privateKey);
        return key != null && !"none".equals(key.encryption);
    }

    public static boolean validatePrivateKeyFormat(String privateKey) {
        if (checkPrivateKeyIsPuttyKey(privateKey)) {
            return PuttyKey.parse(privateKey) != null;
        }
        Pem pem = Pem.parse(privateKey);
        if (pem == null || pem.der.length == 0) {
            return false;
        }
        switch (pem.label) {
            case "RSA PRIVATE KEY":
            case "DSA PRIVATE KEY":
            case "EC PRIVATE KEY":
            case "PRIVATE KEY":
            case "ENCRYPTED PRIVATE KEY":
                return true;
            case "OPENSSH PRIVATE KEY":
                return OpenSshKey.parse(pem.der) != null;
            default:
                return false;
        }
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        if (checkPrivateKeyIsPuttyKey(privateKey)) {
            return checkPuttyKeyIsEncrypted(privateKey);
        }
        Pem pem = Pem.parse(privateKey);
        if (pem == null) {
            return false;
        }
        if ("ENCRYPTED PRIVATE KEY".equals(pem.label)) {
            return true;
        }
        if ("OPENSSH PRIVATE KEY".equals(pem.label)) {
            OpenSshKey key = OpenSshKey.parse(pem.der);
            return key != null && !"none".equals(key.cipher);
        }
        String procType = pem.headers.get("Proc-Type");
        return procType != null && procType.contains("ENCRYPTED");
    }

    /**
     * Whether the passphrase opens the encrypted key (JSch reads PEM, PKCS#8, OpenSSH and PuTTY keys).
     */
    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String passphrase) {
        return privateKey != null && SshAgentStorage.isKeyUsable(privateKey, passphrase);
    }

    /**
     * Returns the OpenSSH public key line ("type base64"), or "" when the key is not recognised or
     * the passphrase does not decrypt it.
     */
    public static String generatePublicFromPrivate(String privateKey, String passphrase) {
        if (checkPrivateKeyIsPuttyKey(privateKey)) {
            SshKey key = generateSshKeyFromPuttyKey(privateKey, passphrase, checkPuttyKeyIsEncrypted(privateKey));
            return key != null ? key.getPublicKey() : "";
        }
        Pem pem = Pem.parse(privateKey);
        if (pem == null) {
            return "";
        }
        try {
            byte[] blob = publicBlob(pem, passphrase == null ? "" : passphrase);
            return blob != null ? publicLine(blob, null) : "";
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Reads the public part of a PuTTY key. An encrypted key is checked against the passphrase
     * through its MAC; null when the file is malformed or the passphrase is wrong.
     */
    public static SshKey generateSshKeyFromPuttyKey(String privateKey, String passphrase, boolean isEncrypted) {
        PuttyKey key = PuttyKey.parse(privateKey);
        if (key == null) {
            return null;
        }
        if (isEncrypted && !key.verifyPassphrase(passphrase == null ? "" : passphrase)) {
            return null;
        }
        return new SshKey(publicLine(key.publicBlob, key.comment), puttyToPem(privateKey, passphrase));
    }

    /**
     * The key unencrypted in the PEM form JSch writes; null when JSch cannot open it.
     */
    private static String puttyToPem(String privateKey, String passphrase) {
        try {
            com.jcraft.jsch.KeyPair pair = com.jcraft.jsch.KeyPair.load(new com.jcraft.jsch.JSch(),
                    privateKey.getBytes(StandardCharsets.UTF_8), null);
            if (pair.isEncrypted() && !pair.decrypt(passphrase)) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pair.writePrivateKey(out);
            return out.toString(StandardCharsets.US_ASCII.name());
        } catch (com.jcraft.jsch.JSchException | IOException e) {
            return null;
        }
    }

    private static byte[] publicBlob(Pem pem, String passphrase) throws GeneralSecurityException, IOException {
        switch (pem.label) {
            case "OPENSSH PRIVATE KEY": {
                OpenSshKey key = OpenSshKey.parse(pem.der);
                return key != null ? key.publicBlob : null;
            }
            case "RSA PRIVATE KEY": {
                byte[] der = decryptLegacy(pem, passphrase);
                return der != null ? rsaBlob(der) : null;
            }
            case "DSA PRIVATE KEY": {
                byte[] der = decryptLegacy(pem, passphrase);
                if (der == null) {
                    return null;
                }
                List<Der> fields = Der.read(der).children();
                return dssBlob(fields.get(1).integer(), fields.get(2).integer(), fields.get(3).integer(),
                        fields.get(4).integer());
            }
            case "EC PRIVATE KEY": {
                byte[] der = decryptLegacy(pem, passphrase);
                return der != null ? ecBlob(Der.read(der), null) : null;
            }
            case "PRIVATE KEY":
                return pkcs8Blob(pem.der);
            case "ENCRYPTED PRIVATE KEY": {
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(pem.der);
                AlgorithmParameters params = info.getAlgParameters();
                String algorithm = params != null ? params.toString() : info.getAlgName();
                SecretKey secret = SecretKeyFactory.getInstance(algorithm)
                        .generateSecret(new PBEKeySpec(passphrase.toCharArray()));
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, secret, params);
                PKCS8EncodedKeySpec spec = info.getKeySpec(cipher);
                return pkcs8Blob(spec.getEncoded());
            }
            default:
                return null;
        }
    }

    private static byte[] pkcs8Blob(byte[] der) throws GeneralSecurityException {
        List<Der> fields = Der.read(der).children();
        List<Der> algorithm = fields.get(1).children();
        String oid = algorithm.get(0).oid();
        byte[] inner = fields.get(2).value;
        switch (oid) {
            case OID_RSA:
                return rsaBlob(inner);
            case OID_DSA: {
                List<Der> params = algorithm.get(1).children();
                BigInteger p = params.get(0).integer();
                BigInteger q = params.get(1).integer();
                BigInteger g = params.get(2).integer();
                BigInteger x = Der.read(inner).integer();
                return dssBlob(p, q, g, g.modPow(x, p));
            }
            case OID_EC:
                return ecBlob(Der.read(inner), algorithm.get(1).oid());
            case OID_ED25519: {
                byte[] seed = Der.read(inner).value;
                KeyPairGenerator generator = KeyPairGenerator.getInstance("Ed25519");
                generator.initialize(255, new SeedRandom(seed));
                byte[] encoded = generator.generateKeyPair().getPublic().getEncoded();
                byte[] raw = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
                return new SshWriter().string("ssh-ed25519").string(raw).toByteArray();
            }
            default:
                return null;
        }
    }

    private static byte[] rsaBlob(byte[] pkcs1) {
        List<Der> fields = Der.read(pkcs1).children();
        return new SshWriter().string("ssh-rsa").mpint(fields.get(2).integer()).mpint(fields.get(1).integer())
                .toByteArray();
    }

    private static byte[] dssBlob(BigInteger p, BigInteger q, BigInteger g, BigInteger y) {
        return new SshWriter().string("ssh-dss").mpint(p).mpint(q).mpint(g).mpint(y).toByteArray();
    }

    /**
     * Uses the public point stored in the SEC1 structure; keys written without it give null.
     */
    private static byte[] ecBlob(Der sec1, String curveOid) {
        byte[] point = null;
        for (Der field : sec1.children()) {
            if (field.tag == 0xA0) {
                curveOid = Der.read(field.value).oid();
            } else if (field.tag == 0xA1) {
                byte[] bits = Der.read(field.value).value;
                point = Arrays.copyOfRange(bits, 1, bits.length);
            }
        }
        String curve = curveName(curveOid);
        if (curve == null || point == null) {
            return null;
        }
        return new SshWriter().string("ecdsa-sha2-" + curve).string(curve).string(point).toByteArray();
    }

    private static String curveName(String oid) {
        if ("1.2.840.10045.3.1.7".equals(oid)) return "nistp256";
        if ("1.3.132.0.34".equals(oid)) return "nistp384";
        if ("1.3.132.0.35".equals(oid)) return "nistp521";
        return null;
    }

    private static String publicLine(byte[] blob, String comment) {
        String type = new SshReader(blob).string();
        String line = type + " " + Base64.getEncoder().encodeToString(blob);
        return comment == null || comment.isEmpty() ? line : line + " " + comment;
    }

    /**
     * Decrypts a traditional PEM body (Proc-Type/DEK-Info headers) the way OpenSSL does; null when
     * the passphrase does not fit.
     */
    private static byte[] decryptLegacy(Pem pem, String passphrase) throws GeneralSecurityException {
        String dekInfo = pem.headers.get("DEK-Info");
        if (dekInfo == null) {
            return pem.der;
        }
        String[] parts = dekInfo.split(",");
        String name = parts[0].trim().toUpperCase(Locale.ROOT);
        byte[] iv = hex(parts[1].trim());
        String transformation;
        String keyAlgorithm;
        int keyLength;
        switch (name) {
            case "AES-128-CBC": transformation = "AES/CBC/PKCS5Padding"; keyAlgorithm = "AES"; keyLength = 16; break;
            case "AES-192-CBC": transformation = "AES/CBC/PKCS5Padding"; keyAlgorithm = "AES"; keyLength = 24; break;
            case "AES-256-CBC": transformation = "AES/CBC/PKCS5Padding"; keyAlgorithm = "AES"; keyLength = 32; break;
            case "DES-EDE3-CBC": transformation = "DESede/CBC/PKCS5Padding"; keyAlgorithm = "DESede"; keyLength = 24; break;
            default: return null;
        }
        byte[] key = bytesToKey(passphrase.getBytes(StandardCharsets.UTF_8), Arrays.copyOf(iv, 8), keyLength);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
        try {
            byte[] der = cipher.doFinal(pem.der);
            return der.length > 0 && der[0] == 0x30 ? der : null;
        } catch (GeneralSecurityException wrongPassphrase) {
            return null;
        }
    }

    private static byte[] bytesToKey(byte[] password, byte[] salt, int length) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        byte[] block = new byte[0];
        while (key.size() < length) {
            md5.update(block);
            md5.update(password);
            md5.update(salt);
            block = md5.digest();
            key.write(block, 0, block.length);
        }
        return Arrays.copyOf(key.toByteArray(), length);
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static final class Pem {
        final String label;
        final Map<String, String> headers = new HashMap<>();
        final byte[] der;

        private Pem(String label, byte[] der) {
            this.label = label;
            this.der = der;
        }

        static Pem parse(String text) {
            if (text == null) {
                return null;
            }
            Matcher matcher = PEM.matcher(text);
            if (!matcher.find()) {
                return null;
            }
            Map<String, String> headers = new HashMap<>();
            StringBuilder body = new StringBuilder();
            for (String line : matcher.group(2).split("\\r?\\n")) {
                String trimmed = line.trim();
                int colon = trimmed.indexOf(':');
                if (colon > 0) {
                    headers.put(trimmed.substring(0, colon).trim(), trimmed.substring(colon + 1).trim());
                } else {
                    body.append(trimmed);
                }
            }
            try {
                Pem pem = new Pem(matcher.group(1), Base64.getMimeDecoder().decode(body.toString()));
                pem.headers.putAll(headers);
                return pem;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    private static final class OpenSshKey {
        final String cipher;
        final byte[] publicBlob;

        private OpenSshKey(String cipher, byte[] publicBlob) {
            this.cipher = cipher;
            this.publicBlob = publicBlob;
        }

        static OpenSshKey parse(byte[] data) {
            if (data.length < OPENSSH_MAGIC.length
                    || !Arrays.equals(Arrays.copyOf(data, OPENSSH_MAGIC.length), OPENSSH_MAGIC)) {
                return null;
            }
            try {
                SshReader reader = new SshReader(Arrays.copyOfRange(data, OPENSSH_MAGIC.length, data.length));
                String cipher = reader.string();
                reader.bytes();
                reader.bytes();
                if (reader.uint32() < 1) {
                    return null;
                }
                return new OpenSshKey(cipher, reader.bytes());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    private static final class PuttyKey {
        int version;
        String algorithm;
        String encryption;
        String comment = "";
        byte[] publicBlob;
        byte[] privateBlob;
        String mac;

        static PuttyKey parse(String text) {
            if (!checkPrivateKeyIsPuttyKey(text)) {
                return null;
            }
            PuttyKey key = new PuttyKey();
            String[] lines = text.trim().split("\\r?\\n");
            try {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].trim();
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.startsWith(PUTTY_PREFIX)) {
                        key.version = Integer.parseInt(name.substring(PUTTY_PREFIX.length()));
                        key.algorithm = value;
                    } else if (name.equals("Encryption")) {
                        key.encryption = value;
                    } else if (name.equals("Comment")) {
                        key.comment = value;
                    } else if (name.equals("Public-Lines") || name.equals("Private-Lines")) {
                        int count = Integer.parseInt(value);
                        StringBuilder body = new StringBuilder();
                        for (int j = 1; j <= count; j++) {
                            body.append(lines[i + j].trim());
                        }
                        i += count;
                        byte[] blob = Base64.getDecoder().decode(body.toString());
                        if (name.equals("Public-Lines")) {
                            key.publicBlob = blob;
                        } else {
                            key.privateBlob = blob;
                        }
                    } else if (name.equals("Private-MAC")) {
                        key.mac = value;
                    }
                }
            } catch (RuntimeException e) {
                return null;
            }
            if (key.algorithm == null || key.encryption == null || key.publicBlob == null) {
                return null;
            }
            return key;
        }

        /**
         * Format 2 keys: decrypts the private blob and compares the file's MAC. Format 3 keys
         * derive their key with Argon2, which the JDK does not offer, so they are not unlocked.
         */
        boolean verifyPassphrase(String passphrase) {
            if (version != 2 || privateBlob == null || mac == null) {
                return false;
            }
            try {
                byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);
                byte[] privatePart = privateBlob;
                if (!"none".equals(encryption)) {
                    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                    sha1.update(new byte[]{0, 0, 0, 0});
                    byte[] first = sha1.digest(pass);
                    sha1.update(new byte[]{0, 0, 0, 1});
                    byte[] second = sha1.digest(pass);
                    byte[] key = Arrays.copyOf(concat(first, second), 32);
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                    privatePart = cipher.doFinal(privateBlob);
                }
                byte[] macKey = MessageDigest.getInstance("SHA-1").digest(
                        concat("putty-private-key-file-mac-key".getBytes(StandardCharsets.US_ASCII),
                                "none".equals(encryption) ? new byte[0] : pass));
                byte[] data = new SshWriter().string(algorithm).string(encryption).string(comment)
                        .string(publicBlob).string(privatePart).toByteArray();
                Mac hmac = Mac.getInstance("HmacSHA1");
                hmac.init(new SecretKeySpec(macKey, "HmacSHA1"));
                byte[] expected = hmac.doFinal(data);
                StringBuilder hexMac = new StringBuilder();
                for (byte b : expected) {
                    hexMac.append(String.format(Locale.ROOT, "%02x", b));
                }
                return hexMac.toString().equalsIgnoreCase(mac);
            } catch (GeneralSecurityException e) {
                return false;
            }
        }

        private static byte[] concat(byte[] a, byte[] b) {
            byte[] out = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, out, a.length, b.length);
            return out;
        }
    }

    private static final class SeedRandom extends SecureRandom {
        private final byte[] seed;

        SeedRandom(byte[] seed) {
            this.seed = seed;
        }

        @Override
        public void nextBytes(byte[] bytes) {
            System.arraycopy(seed, 0, bytes, 0, Math.min(seed.length, bytes.length));
        }
    }

    private static final class SshReader {
        private final byte[] data;
        private int pos;

        SshReader(byte[] data) {
            this.data = data;
        }

        long uint32() {
            if (pos + 4 > data.length) {
                throw new IllegalArgumentException("truncated");
            }
            long value = ((data[pos] & 0xFFL) << 24) | ((data[pos + 1] & 0xFFL) << 16)
                    | ((data[pos + 2] & 0xFFL) << 8) | (data[pos + 3] & 0xFFL);
            pos += 4;
            return value;
        }

        byte[] bytes() {
            long length = uint32();
            if (length > data.length - pos) {
                throw new IllegalArgumentException("truncated");
            }
            byte[] out = Arrays.copyOfRange(data, pos, pos + (int) length);
            pos += (int) length;
            return out;
        }

        String string() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }
    }

    private static final class SshWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        SshWriter string(String value) {
            return string(value.getBytes(StandardCharsets.UTF_8));
        }

        SshWriter string(byte[] value) {
            int length = value.length;
            out.write(length >>> 24);
            out.write(length >>> 16);
            out.write(length >>> 8);
            out.write(length);
            out.write(value, 0, length);
            return this;
        }

        SshWriter mpint(BigInteger value) {
            return string(value.toByteArray());
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    private static final class Der {
        final int tag;
        final byte[] value;

        private Der(int tag, byte[] value) {
            this.tag = tag;
            this.value = value;
        }

        static Der read(byte[] data) {
            return readAt(data, new int[]{0});
        }

        private static Der readAt(byte[] data, int[] pos) {
            int tag = data[pos[0]++] & 0xFF;
            int length = data[pos[0]++] & 0xFF;
            if (length > 0x7F) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos[0]++] & 0xFF);
                }
            }
            if (length < 0 || pos[0] + length > data.length) {
                throw new IllegalArgumentException("truncated");
            }
            Der der = new Der(tag, Arrays.copyOfRange(data, pos[0], pos[0] + length));
            pos[0] += length;
            return der;
        }

        List<Der> children() {
            List<Der> children = new ArrayList<>();
            int[] pos = {0};
            while (pos[0] < value.length) {
                children.add(readAt(value, pos));
            }
            return children;
        }

        BigInteger integer() {
            return new BigInteger(value);
        }

        String oid() {
            StringBuilder text = new StringBuilder();
            text.append(value[0] / 40).append('.').append(value[0] % 40);
            long part = 0;
            for (int i = 1; i < value.length; i++) {
                part = (part << 7) | (value[i] & 0x7F);
                if ((value[i] & 0x80) == 0) {
                    text.append('.').append(part);
                    part = 0;
                }
            }
            return text.toString();
        }
    }
}
