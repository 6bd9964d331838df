package app.sync

import org.bouncycastle.crypto.CryptoException
import org.bouncycastle.crypto.agreement.srp.SRP6Client
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.BigIntegers
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The client side of one SRP-6a exchange (RFC 5054 2048-bit group, SHA-256; the server uses the same): the
 * verifier that sign-up sends, the client's public value A and proof M1 that sign-in sends, the check of the
 * server's proof M2 and the key derived from the shared session key. Numbers travel as Base64 of their
 * unsigned big-endian bytes.
 */
class SrpSessionRepository {

    private var client: SRP6Client? = null
    private var clientKey: BigInteger? = null
    private var clientProof: BigInteger? = null
    private var verifier: BigInteger? = null
    private var sessionKey: BigInteger? = null

    /**
     * Starts a session for the identifier, password and salt the server gave; false when they can't seed one.
     */
    fun initialize(identifier: String, password: ByteArray, salt: ByteArray): Boolean {
        reset()
        if (identifier.isEmpty() || password.isEmpty() || salt.isEmpty()) return false
        return try {
            val identity = identifier.toByteArray(Charsets.UTF_8)
            val srpClient = SRP6Client().apply { init(GROUP, SHA256Digest(), random) }
            clientKey = srpClient.generateClientCredentials(salt, identity, password)
            verifier = SRP6VerifierGenerator().apply { init(GROUP, SHA256Digest()) }
                .generateVerifier(salt, identity, password)
            client = srpClient
            true
        } catch (e: RuntimeException) {
            reset()
            false
        }
    }

    /** The verifier for the session's identifier, salt and password, as sign-up stores it on the server. */
    fun getClientPublicValue(): String = encode(verifier)

    /** Takes the server's public value B; false when it is malformed or not valid in the group. */
    fun isValidPublicData(publicData: String): Boolean {
        val srpClient = client ?: return false
        return try {
            srpClient.calculateSecret(decode(publicData))
            clientProof = srpClient.calculateClientEvidenceMessage()
            true
        } catch (e: CryptoException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    fun getClientProof(): String = encode(clientProof)

    fun getClientKey(): String = encode(clientKey)

    /** Checks the server's proof M2; on a match the session key is known. */
    fun verifyServerProof(serverProof: String): Boolean {
        val srpClient = client ?: return false
        return try {
            if (clientProof == null || !srpClient.verifyServerEvidenceMessage(decode(serverProof))) return false
            sessionKey = srpClient.calculateSessionKey()
            true
        } catch (e: CryptoException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /** HMAC-SHA256 of the session salt under the session key; empty without a verified session or salt. */
    fun deriveKey(sessionSalt: ByteArray): ByteArray {
        val key = sessionKey ?: return ByteArray(0)
        if (sessionSalt.isEmpty()) return ByteArray(0)
        return deriveKey(key, sessionSalt)
    }

    fun reset() {
        client = null
        clientKey = null
        clientProof = null
        verifier = null
        sessionKey = null
    }

    fun clearSession() = reset()

    private fun encode(value: BigInteger?): String =
        value?.let { Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(it)) } ?: ""

    private fun decode(value: String): BigInteger = BigInteger(1, Base64.getMimeDecoder().decode(value))

    companion object {
        /** The group and hash of both sides. */
        @JvmField
        val GROUP = SRP6StandardGroups.rfc5054_2048

        private val random = SecureRandom()

        @JvmStatic
        fun deriveKey(sessionKey: BigInteger, sessionSalt: ByteArray): ByteArray {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(BigIntegers.asUnsignedByteArray(sessionKey), "HmacSHA256"))
            return mac.doFinal(sessionSalt)
        }
    }
}
