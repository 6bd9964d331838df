package com.valmenex.termius.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.sshd.certificate.OpenSshCertificateBuilder;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;

/**
 * The key tools' rules: which texts are private keys, what a passphrase opens, and which
 * certificates belong to a key.
 */
public class KeygenTest {

    @Test
    public void privateKeysAreReadAndOtherTextIsNot() throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ED25519);
        String openSsh = openSsh(pair, null);
        assertTrue(Keygen.validatePrivateKeyFormat(openSsh));
        assertFalse(Keygen.checkPrivateKeyEncrypted(openSsh));
        assertEquals(publicLine("ssh-ed25519", pair), Keygen.generatePublicFromPrivate(openSsh, ""));

        KeyPair rsa = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        rsa.writePrivateKey(pem);
        assertTrue(pem.toString("US-ASCII").startsWith("-----BEGIN RSA PRIVATE KEY-----"));
        assertEquals(publicLine("ssh-rsa", rsa), Keygen.generatePublicFromPrivate(pem.toString("US-ASCII"), ""));

        for (String text : new String[]{"just some words", publicLine("ssh-ed25519", pair), "", null,
                "-----BEGIN OPENSSH PRIVATE KEY-----\nAAAA\n-----END OPENSSH PRIVATE KEY-----\n"}) {
            assertFalse(Keygen.validatePrivateKeyFormat(text));
            assertEquals("", Keygen.generatePublicFromPrivate(text, ""));
        }

        for (String type : new String[]{"ed25519", "ecdsa", "rsa"}) {
            SshKey generated = Keygen.generateSshKey(type, "rsa".equals(type) ? 2048 : 256, "", "me");
            assertEquals(generated.getPublicKey(), Keygen.generatePublicFromPrivate(generated.getPrivateKey(), ""));
        }
        assertNull(Keygen.generateSshKey("dsa", 1024, "", "me"));
    }

    @Test
    public void onlyTheRightPassphraseOpensAnEncryptedKey() throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 256);
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        pair.writePrivateKey(pem, "secret".getBytes(StandardCharsets.UTF_8));
        String expected = publicLine("ecdsa-sha2-nistp256", pair);
        for (String encrypted : new String[]{openSsh(pair, "secret"), pem.toString("US-ASCII")}) {
            assertTrue(Keygen.validatePrivateKeyFormat(encrypted));
            assertTrue(Keygen.checkPrivateKeyEncrypted(encrypted));
            assertEquals("", Keygen.generatePublicFromPrivate(encrypted, "wrong"));
            assertEquals("", Keygen.generatePublicFromPrivate(encrypted, ""));
            assertEquals("", Keygen.generatePublicFromPrivate(encrypted, null));
            assertFalse(Keygen.checkPrivateKeyEncryptedWithPassword(encrypted, "wrong"));
            assertTrue(Keygen.checkPrivateKeyEncryptedWithPassword(encrypted, "secret"));
            assertEquals(expected, Keygen.generatePublicFromPrivate(encrypted, "secret"));
        }

        SshKey generated = Keygen.generateSshKey("ed25519", 256, "secret", "me");
        assertTrue(Keygen.checkPrivateKeyEncrypted(generated.getPrivateKey()));
        assertEquals("", Keygen.generatePublicFromPrivate(generated.getPrivateKey(), "wrong"));
        assertEquals(generated.getPublicKey(), Keygen.generatePublicFromPrivate(generated.getPrivateKey(), "secret"));
    }

    @Test
    public void aCertificateIsReadAndMustCertifyTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        java.security.KeyPair ca = generator.generateKeyPair();
        java.security.KeyPair user = generator.generateKeyPair();
        String userKey = PublicKeyEntry.toString(user.getPublic());
        String otherKey = PublicKeyEntry.toString(generator.generateKeyPair().getPublic());
        String certificate = PublicKeyEntry.toString(OpenSshCertificateBuilder.userCertificate()
                .publicKey(user.getPublic()).id("me").principals(Collections.singletonList("root"))
                .validAfter(Instant.ofEpochSecond(1000)).validBefore(Instant.ofEpochSecond(4102444800L)).sign(ca));
        String forever = PublicKeyEntry.toString(OpenSshCertificateBuilder.userCertificate()
                .publicKey(user.getPublic()).id("me").sign(ca));

        assertTrue(Keygen.checkPublicKeyIsCertificate(certificate));
        assertFalse(Keygen.checkPublicKeyIsCertificate(userKey));
        assertFalse(Keygen.checkPublicKeyIsCertificate("just some words"));
        assertFalse(Keygen.checkPublicKeyIsCertificate(certificate.replace(" AAAA", " BBBB")));
        assertEquals(Long.valueOf(4102444800L), Keygen.generateSshCertificateInfo(certificate, userKey).getValidBefore());
        assertNull(Keygen.generateSshCertificateInfo(certificate, otherKey));
        assertNotNull(Keygen.generateSshCertificateInfo(forever, null));
        assertNull(Keygen.generateSshCertificateInfo(forever, null).getValidBefore());
    }

    private static String openSsh(KeyPair pair, String passphrase) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pair.writeOpenSSHv1PrivateKey(out, passphrase == null ? null : passphrase.getBytes(StandardCharsets.UTF_8));
        return out.toString("US-ASCII");
    }

    private static String publicLine(String type, KeyPair pair) {
        return type + " " + Base64.getEncoder().encodeToString(pair.getPublicKeyBlob());
    }
}
