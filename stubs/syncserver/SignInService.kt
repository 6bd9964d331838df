package syncserver

import app.sync.SrpSessionRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import cryptosystem.CryptoSystem
import grpc.BulkAccount
import grpc.ClientPublicValueReply
import grpc.ClientPublicValueRequest
import grpc.SignInMethods
import grpc.SignInReply
import grpc.SignInRequest
import grpc.SignInResult
import grpc.SignUpReply
import grpc.SignUpRequest
import grpc.SrpProofReply
import grpc.SrpProofRequest
import io.grpc.Server
import io.grpc.ServerServiceDefinition
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.ServerCalls
import org.bouncycastle.crypto.CryptoException
import org.bouncycastle.crypto.agreement.srp.SRP6Server
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.BigIntegers
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The server side of sign-up and sign-in, over gRPC on its own port of 127.0.0.1 beside [SyncServer]'s REST
 * port. Sign-up gives a fresh salt with the e-mail as identifier and stores the verifier the client makes with
 * them; sign-in runs SRP6Server (RFC 5054 2048-bit group, SHA-256, as the client) against the stored verifier,
 * asks for the time-based code when the account has two-factor on, and on a matching proof issues an API token
 * sealed (CryptoSystem's AES-GCM layout) with HMAC-SHA256(K, sessionSalt), the key the client derives.
 */
class SignInService(private val accounts: SyncServer, port: Int = 0) {

    private class SignUpSession(val email: String, val salt: String)

    private class SignInSession(val account: SyncServer.Account, val srp: SRP6Server, val request: SignInRequest)

    /** The account's key salts (sent with each sign-in) and its user id, by the account's SRP identifier. */
    private class KeyData(val userId: Int, val salt: String, val hmacSalt: String)

    private val random = SecureRandom()
    private val signUps = ConcurrentHashMap<String, SignUpSession>()
    private val signIns = ConcurrentHashMap<String, SignInSession>()
    private val keyData = mutableMapOf<String, KeyData>()

    private val server: Server = NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        .addService(
            ServerServiceDefinition.builder(SignInMethods.SERVICE)
                .addMethod(SignInMethods.signUp, unary(::signUp))
                .addMethod(SignInMethods.sendClientPublicValue, unary(::sendClientPublicValue))
                .addMethod(SignInMethods.signIn, unary(::signIn))
                .addMethod(SignInMethods.sendSrpProof, unary(::sendSrpProof))
                .build()
        )
        .build()

    fun start() {
        server.start()
    }

    fun stop() {
        server.shutdownNow()
        server.awaitTermination(5, TimeUnit.SECONDS)
    }

    val port: Int
        get() = server.port

    fun signUp(request: SignUpRequest): SignUpReply {
        val email = request.userName.trim()
        if (!EMAIL.matches(email)) return SignUpReply(SignInResult.VALIDATION_ERROR, "Enter a valid e-mail address")
        if (accounts.getAccount(email) != null) {
            return SignUpReply(SignInResult.EMAIL_ERROR, "An account with this e-mail already exists")
        }
        val salt = encode(randomBytes(SALT_BYTES))
        val session = UUID.randomUUID().toString()
        signUps[session] = SignUpSession(email, salt)
        return SignUpReply(SignInResult.OK, session = session, salt = salt, identifier = email)
    }

    fun sendClientPublicValue(request: ClientPublicValueRequest): ClientPublicValueReply {
        val session = signUps.remove(request.session)
            ?: return ClientPublicValueReply(SignInResult.ERROR, "The sign-up has expired; start again")
        val verifier = runCatching { Base64.getDecoder().decode(request.verifier) }.getOrNull()
        if (verifier == null || verifier.isEmpty()) return ClientPublicValueReply(SignInResult.ERROR, "No verifier")
        if (!accounts.addAccount(session.email, session.salt, request.verifier)) {
            return ClientPublicValueReply(SignInResult.ERROR, "An account with this e-mail already exists")
        }
        return ClientPublicValueReply(SignInResult.OK)
    }

    fun signIn(request: SignInRequest): SignInReply {
        val account = accounts.getAccount(request.userName.trim())
            ?: return SignInReply(SignInResult.ERROR, INVALID_CREDENTIALS)
        val srp = SRP6Server()
        srp.init(SrpSessionRepository.GROUP, BigInteger(1, decode(account.verifier)), SHA256Digest(), random)
        val publicValue = srp.generateServerCredentials()
        val session = UUID.randomUUID().toString()
        signIns[session] = SignInSession(account, srp, request)
        return SignInReply(
            SignInResult.OK,
            session = session,
            publicData = encode(BigIntegers.asUnsignedByteArray(publicValue)),
            salt = account.salt,
            identifier = account.identifier,
        )
    }

    fun sendSrpProof(request: SrpProofRequest): SrpProofReply {
        val session = signIns.remove(request.session)
            ?: return SrpProofReply(SignInResult.ERROR, "The sign-in has expired; start again")
        val srp = session.srp
        val proofMatches = try {
            srp.calculateSecret(BigInteger(1, decode(request.clientKey)))
            srp.verifyClientEvidenceMessage(BigInteger(1, decode(request.proof)))
        } catch (e: CryptoException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
        if (!proofMatches) return SrpProofReply(SignInResult.ERROR, INVALID_CREDENTIALS)

        val account = session.account
        val totpSecret = synchronized(accounts) { account.totpSecret }
        if (totpSecret != null) {
            if (session.request.otp.isBlank()) return SrpProofReply(SignInResult.AUTHY_TOKEN, CODE_REQUIRED)
            if (!accounts.checkTotp(totpSecret, session.request.otp)) {
                return SrpProofReply(SignInResult.ERROR, "Invalid two-factor authentication code")
            }
        }

        val serverProof = srp.calculateServerEvidenceMessage()
        val sessionSalt = randomBytes(SALT_BYTES)
        val key = SrpSessionRepository.deriveKey(srp.calculateSessionKey(), sessionSalt)
        val token = accounts.issueToken(account.email)
        val sealed = CryptoSystem().encrypt(key, token.toByteArray(Charsets.UTF_8))
            ?: return SrpProofReply(SignInResult.ERROR, "The API key could not be sealed")
        recordDevice(account, session.request, token)
        val data = keyData(account.identifier)
        return SrpProofReply(
            SignInResult.OK,
            serverProof = encode(BigIntegers.asUnsignedByteArray(serverProof)),
            encryptedApiKey = encode(sealed),
            salt = data.salt,
            hmacSalt = data.hmacSalt,
            sessionSalt = encode(sessionSalt),
            bulkAccount = BulkAccount(account = BulkAccount.Account(userId = data.userId, login = account.email)),
        )
    }

    /** The REST password sign-in's check: the verifier made from the password matches the stored one. */
    fun passwordMatches(account: SyncServer.Account, password: String): Boolean {
        val encodedPassword = runCatching { decode(password) }.getOrNull() ?: return false
        val verifier = SRP6VerifierGenerator().apply { init(SrpSessionRepository.GROUP, SHA256Digest()) }
            .generateVerifier(decode(account.salt), account.identifier.toByteArray(Charsets.UTF_8), encodedPassword)
        return verifier == BigInteger(1, decode(account.verifier))
    }

    /** The REST password sign-in's answer: a fresh token in the clear, the key salts and the account. */
    fun authResponse(account: SyncServer.Account): AuthResponseModel {
        val data = keyData(account.identifier)
        return AuthResponseModel(
            ApiKey(account.email, accounts.issueToken(account.email), data.salt, data.hmacSalt),
            BulkAccountResponse(account = AccountResponse(userId = data.userId, login = account.email, isActive = true)),
        )
    }

    private fun recordDevice(account: SyncServer.Account, request: SignInRequest, apiToken: String) =
        accounts.recordDevice(
            account,
            MobileDevice(
                pushToken = request.pushToken,
                appVersion = request.appVersion,
                osVersion = request.osVersion,
                token = request.deviceToken,
                active = true,
                mobileType = "android",
                name = request.deviceIdentityKey,
                subName = request.deviceName,
            ),
            apiToken,
        )

    /** A password change's salts of the account's keys, sent from then on with each sign-in. */
    @Synchronized
    fun changeKeySalts(account: SyncServer.Account, salt: String, hmacSalt: String) {
        keyData[account.identifier] = KeyData(keyData(account.identifier).userId, salt, hmacSalt)
    }

    /** The user id sign-in gives the account, which the account fetch gives too. */
    @Synchronized
    fun userId(account: SyncServer.Account): Int = keyData(account.identifier).userId

    @Synchronized
    private fun keyData(email: String): KeyData = keyData.getOrPut(email) {
        KeyData(keyData.size + 1, encode(randomBytes(SALT_BYTES)), encode(randomBytes(SALT_BYTES)))
    }

    private fun randomBytes(count: Int) = ByteArray(count).also(random::nextBytes)

    private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun decode(text: String) = Base64.getMimeDecoder().decode(text)

    private fun <Q, R> unary(handler: (Q) -> R) = ServerCalls.asyncUnaryCall<Q, R> { request, observer ->
        observer.onNext(handler(request))
        observer.onCompleted()
    }

    companion object {
        private const val SALT_BYTES = 32
        const val INVALID_CREDENTIALS = "Invalid e-mail or password"
        const val CODE_REQUIRED = "Two-factor authentication code required"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}
