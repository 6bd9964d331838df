/*
 * Checks that SecurityKeyCredential.Companion.fromAttestationObject reads the credential id and
 * the P-256 point out of a hand-built WebAuthn attestation. It also checks that the OpenSSH line
 * the credential writes parses in Apache SSHD as an sk-ecdsa key, with the relying party as
 * application and the same point. attestationObject lays out the authenticator data, ending with
 * the key encoded by coseKey, and wraps it in a CBOR map. coordinate sizes each point coordinate
 * to 32 bytes. The refusal test feeds in other key types, algorithms and curves, and flags that
 * carry no credential data.
 */
package webauthn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.u2f.SkEcdsaPublicKey;
import org.junit.Test;

/**
 * The security key's attestation read as an OpenSSH key: only an EC2 P-256 ES256 credential key
 * becomes one.
 */
public class SecurityKeyCredentialTest {

    @Test
    public void theCredentialKeyBecomesTheSkEcdsaKeyOpenSshReads() throws Exception {
        KeyPair pair = p256Key();
        byte[] credentialId = {9, 8, 7, 6};
        SecurityKeyCredential credential = SecurityKeyCredential.Companion.fromAttestationObject(
                attestationObject("ssh:", credentialId, pair));

        assertArrayEquals(credentialId, credential.getKeyHandle());
        // Parsing the line back through SSHD makes the test fail if the key type, the application
        // or the point encoding differ from what SSHD reads.
        PublicKey read = PublicKeyEntry.parsePublicKeyEntry(credential.publicKeyLine("ssh:", "a key"))
                .resolvePublicKey(null, null, null);
        SkEcdsaPublicKey skKey = (SkEcdsaPublicKey) read;
        assertEquals("ssh:", skKey.getAppName());
        assertEquals(((ECPublicKey) pair.getPublic()).getW(), skKey.getDelegatePublicKey().getW());
    }

    @Test
    public void otherCredentialKeysAndMissingCredentialsAreRefused() throws Exception {
        byte[] id = {1};
        byte[] point = new byte[32];
        // Each case departs from a good ES256 credential: first an EC2 P-384 ES384 key, then an
        // OKP Ed25519 key, then the right key type with flags 0x01, which marks user present but
        // lacks the 0x40 bit that says credential data follows.
        assertThrows(IllegalArgumentException.class, () -> SecurityKeyCredential.Companion.fromAttestationObject(
                attestationObject("ssh:", id, 0x41, coseKey(2, -35, 2, point, point))));
        assertThrows(IllegalArgumentException.class, () -> SecurityKeyCredential.Companion.fromAttestationObject(
                attestationObject("ssh:", id, 0x41, coseKey(1, -8, 6, point, point))));
        assertThrows(IllegalArgumentException.class, () -> SecurityKeyCredential.Companion.fromAttestationObject(
                attestationObject("ssh:", id, 0x01, coseKey(2, -7, 1, point, point))));
    }

    public static KeyPair p256Key() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /**
     * A "none" attestation of the key, as a security key makes it for the relying party (CBOR of
     * definite lengths, as authenticators write it).
     */
    public static byte[] attestationObject(String relyingParty, byte[] credentialId, KeyPair pair) throws Exception {
        ECPublicKey key = (ECPublicKey) pair.getPublic();
        // 0x41 sets user present (0x01) and attested credential data (0x40).
        return attestationObject(relyingParty, credentialId, 0x41,
                coseKey(2, -7, 1, coordinate(key.getW().getAffineX().toByteArray()),
                        coordinate(key.getW().getAffineY().toByteArray())));
    }

    private static byte[] attestationObject(String relyingParty, byte[] credentialId, int flags, byte[] coseKey)
            throws Exception {
        byte[] rpIdHash = MessageDigest.getInstance("SHA-256").digest(relyingParty.getBytes(StandardCharsets.UTF_8));
        // Authenticator data is a 32-byte rpIdHash, a flags byte, a 4-byte counter, a 16-byte
        // AAGUID, a 2-byte id length, the id and the COSE key; with the 4-byte id of the first
        // test that makes 59 bytes plus the key.
        ByteBuffer authData = ByteBuffer.allocate(32 + 1 + 4 + 16 + 2 + credentialId.length + coseKey.length);
        // ByteBuffer is big-endian by default, which is the order authenticator data uses for the
        // counter and the id length.
        authData.put(rpIdHash).put((byte) flags).putInt(0).put(new byte[16]).putShort((short) credentialId.length)
                .put(credentialId).put(coseKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (CBORGenerator cbor = new CBORFactory().createGenerator(out)) {
            cbor.writeStartObject(null, 3);
            cbor.writeStringField("fmt", "none");
            cbor.writeFieldName("attStmt");
            cbor.writeStartObject(null, 0);
            cbor.writeEndObject();
            cbor.writeBinaryField("authData", authData.array());
            cbor.writeEndObject();
        }
        return out.toByteArray();
    }

    private static byte[] coseKey(int kty, int alg, int crv, byte[] x, byte[] y) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (CBORGenerator cbor = new CBORFactory().createGenerator(out)) {
            // COSE labels 1, 3, -1, -2 and -3 are kty, alg, crv, x and y; the good key uses kty 2
            // (EC2), alg -7 (ES256) and crv 1 (P-256).
            cbor.writeStartObject(null, 5);
            cbor.writeFieldId(1);
            cbor.writeNumber(kty);
            cbor.writeFieldId(3);
            cbor.writeNumber(alg);
            cbor.writeFieldId(-1);
            cbor.writeNumber(crv);
            cbor.writeFieldId(-2);
            cbor.writeBinary(x);
            cbor.writeFieldId(-3);
            cbor.writeBinary(y);
            cbor.writeEndObject();
        }
        return out.toByteArray();
    }

    private static byte[] coordinate(byte[] value) {
        byte[] fixed = new byte[32];
        int length = Math.min(value.length, 32);
        // BigInteger.toByteArray is signed: a coordinate with its top bit set gives 33 bytes with
        // a leading zero, so the copy starts at index 1; a small coordinate gives fewer bytes, say
        // 31, which land right-aligned with fixed[0] left zero.
        System.arraycopy(value, value.length - length, fixed, 32 - length, length);
        return fixed;
    }
}
