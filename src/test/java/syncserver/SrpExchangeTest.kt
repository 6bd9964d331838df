/*
 * Runs the client's SRP session (SrpSessionRepository) against SignInService, which wraps a
 * SyncServer. signUp takes the salt and identifier from the sign-up reply, computes the client's
 * public value from the password and sends it back under the reply's session. signIn asks for a
 * challenge, checks the server's public data and sends the client's proof and key under the
 * challenge's session. The test then checks the server's proof, derives a key from the session
 * salt and uses it to decrypt the encrypted API key.
 */
package syncserver

import app.sync.SrpSessionRepository
import cryptosystem.CryptoSystem
import grpc.ClientPublicValueRequest
import grpc.SignInRequest
import grpc.SignInResult
import grpc.SignUpRequest
import grpc.SrpProofReply
import grpc.SrpProofRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

/**
 * The client's SRP session against the server's side: sign-up stores the verifier made with the server's salt;
 * the right password gives proofs both sides accept and the same key, the wrong one is refused.
 */
class SrpExchangeTest {

    /**
     * Each test instance gets its own server, and SignInService shares it, so an account stored
     * through signUp is found by later signIn calls.
     */
    private val server = SyncServer()
    private val service = SignInService(server)

    @After
    fun stop() = server.stop()

    @Test
    fun theRightPasswordAgreesOnTheKeyAndTheWrongOneIsRefused() {
        signUp("new@example.org", "correct horse")
        // A second sign-up of an e-mail that is already registered returns EMAIL_ERROR.
        assertEquals(SignInResult.EMAIL_ERROR, service.signUp(SignUpRequest("new@example.org")).result)

        val client = SrpSessionRepository()
        val reply = signIn(client, "new@example.org", "correct horse")
        assertEquals(SignInResult.OK, reply.result)
        assertTrue(client.verifyServerProof(reply.serverProof))
        // The key depends on the client's session state after the accepted proof. Decrypting
        // encryptedApiKey with it must give STATUS_OK and a non-empty token.
        val key = client.deriveKey(Base64.getDecoder().decode(reply.sessionSalt))
        val crypto = CryptoSystem()
        val token = crypto.decrypt(key, Base64.getDecoder().decode(reply.encryptedApiKey))
        assertEquals(CryptoSystem.STATUS_OK, crypto.status())
        assertTrue(token.isNotEmpty())
        // A repository that never ran initialize gives an empty key for this 16-byte salt.
        assertArrayEquals(ByteArray(0), SrpSessionRepository().deriveKey(ByteArray(16)))

        // A fresh repository is used, so nothing from the accepted session carries over into the
        // refused one.
        val refused = signIn(SrpSessionRepository(), "new@example.org", "wrong horse")
        assertEquals(SignInResult.ERROR, refused.result)
        assertEquals(SignInService.INVALID_CREDENTIALS, refused.message)
        // An unknown e-mail is refused at the challenge step already, before any proof is sent.
        assertEquals(SignInResult.ERROR, service.signIn(SignInRequest("nobody@example.org")).result)
    }

    private fun signUp(email: String, password: String) {
        val reply = service.signUp(SignUpRequest(email))
        val client = SrpSessionRepository()
        // initialize returns false when it cannot start the session, and the assertion stops the
        // test there.
        assertTrue(client.initialize(reply.identifier, password.toByteArray(), Base64.getDecoder().decode(reply.salt)))
        val stored = service.sendClientPublicValue(ClientPublicValueRequest(reply.session, client.getClientPublicValue()))
        assertEquals(SignInResult.OK, stored.result)
    }

    private fun signIn(client: SrpSessionRepository, email: String, password: String): SrpProofReply {
        val challenge = service.signIn(SignInRequest(email))
        assertTrue(client.initialize(challenge.identifier, password.toByteArray(), Base64.getDecoder().decode(challenge.salt)))
        // The server's public data must pass this check before the client's proof is taken.
        assertTrue(client.isValidPublicData(challenge.publicData))
        return service.sendSrpProof(SrpProofRequest(challenge.session, client.getClientProof(), client.getClientKey()))
    }
}
