/*
 * Runs the two SRP sign-in calls over a GrpcConnection. An ok signIn reply stores the session and
 * passes the challenge to the callback; sendSrpProof sends the proof under that session and passes
 * on the verified fields. GrpcConnection holds one channel and a generation counter. Each close
 * raises the counter, each call records the counter it started under, and observers drop the
 * replies and failures of calls made before the latest close or open. Each call is an async unary
 * call with the connector's 30-second deadline.
 */
package grpc

import io.grpc.CallOptions
import io.grpc.ManagedChannel
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.StatusRuntimeException
import io.grpc.stub.ClientCalls
import io.grpc.stub.StreamObserver
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * The client of the sign-in exchange: signIn gets the SRP challenge, sendSrpProof the server's proof with the
 * sealed API key. Replies and failures go to the callback given to connect, on the channel's threads.
 */
class SignInGrpcRepository {

    interface SignInGrpcCallback {
        fun onError(message: String)
        fun onCancelled()
        fun onFinished()
        fun onSrpChallenge(publicData: String, salt: String, identifier: String)
        fun onServerMessage(message: String)
        fun onRetry()
        fun onErrorCode(code: String, message: String)
        fun onErrorMessage(message: String)
        fun onException(e: Exception)
        fun showMessage(message: String)
        fun onUnavailable()
        fun onTokenExpired()
        fun onSrpVerified(
            serverProof: String,
            encryptedApiKey: String,
            personalKeySet: PersonalKeySet,
            salt: String,
            hmacSalt: String,
            sessionSalt: String,
            bulkAccount: BulkAccount
        )
        fun onAuthyTokenError(details: String)
        fun onAccountBlocked()
        fun onInfo(message: String)
        fun onUpdateRequired(message: String)
        fun onNotice(message: String)
        fun onAlert(message: String)
        fun onFatal(message: String)
        fun onServerError(message: String)
        fun onRejected(message: String)
        fun onAborted()
    }

    private val connection = GrpcConnection()
    private var callback: SignInGrpcCallback? = null
    /**
     * Holds an empty string until an ok signIn reply sets it; sendSrpProof sends it, and
     * disconnect clears it.
     */
    private var session = ""

    fun connect(address: String, executor: Executor? = null, callback: SignInGrpcCallback) {
        connection.open(address, executor)
        this.callback = callback
    }

    fun signIn(
        userName: String,
        otp: String,
        firebaseToken: String,
        ssoDomainToken: String,
        deviceIdentityKey: String,
        deviceName: String,
        deviceToken: String,
        osVersion: String,
        appVersion: String,
        pushToken: String,
    ) {
        val request = SignInRequest(
            userName, otp, firebaseToken, ssoDomainToken, deviceIdentityKey, deviceName, deviceToken, osVersion,
            appVersion, pushToken,
        )
        // Failures go to onFailure. A reply that arrives while no callback is set is dropped.
        connection.call(SignInMethods.signIn, request, ::onFailure) { reply ->
            val target = callback ?: return@call
            // OK and AUTHY_TOKEN get their own callbacks. Any other value, ERROR included, goes to
            // onErrorMessage.
            when (reply.result) {
                SignInResult.OK -> {
                    session = reply.session
                    target.onSrpChallenge(reply.publicData, reply.salt, reply.identifier)
                }
                SignInResult.AUTHY_TOKEN -> target.onAuthyTokenError(reply.message)
                else -> target.onErrorMessage(reply.message)
            }
        }
    }

    fun sendSrpProof(proof: String, clientKey: String) {
        // The proof travels with the session from the last ok signIn reply.
        connection.call(SignInMethods.sendSrpProof, SrpProofRequest(session, proof, clientKey), ::onFailure) { reply ->
            val target = callback ?: return@call
            when (reply.result) {
                // Every field is passed as received. A field the reply left out carries its
                // default from SrpProofReply.
                SignInResult.OK -> target.onSrpVerified(
                    reply.serverProof,
                    reply.encryptedApiKey,
                    reply.personalKeySet,
                    reply.salt,
                    reply.hmacSalt,
                    reply.sessionSalt,
                    reply.bulkAccount,
                )
                SignInResult.AUTHY_TOKEN -> target.onAuthyTokenError(reply.message)
                else -> target.onErrorMessage(reply.message)
            }
        }
    }

    fun disconnect() {
        connection.close()
        // The session is cleared so a later sendSrpProof cannot reuse a session from an earlier
        // connection.
        session = ""
    }

    private fun onFailure(error: Throwable) {
        val target = callback ?: return
        // UNAUTHENTICATED and ABORTED have their own callbacks here, which the sign-up client
        // lacks.
        when (Status.fromThrowable(error).code) {
            Status.Code.UNAVAILABLE, Status.Code.DEADLINE_EXCEEDED -> target.onUnavailable()
            Status.Code.CANCELLED -> target.onCancelled()
            Status.Code.UNAUTHENTICATED -> target.onTokenExpired()
            Status.Code.ABORTED -> target.onAborted()
            else -> target.onException(error as? Exception ?: StatusRuntimeException(Status.fromThrowable(error)))
        }
    }
}

/**
 * One open channel at a time; a reply that arrives after close (or after a newer open) is dropped.
 */
internal class GrpcConnection {

    /**
     * Null before the first open and after each close.
     */
    private var channel: ManagedChannel? = null
    /**
     * Raised by every close, including the close inside open. A call counts as current only while
     * this value matches the one it recorded.
     */
    private var generation = 0

    @Synchronized
    fun open(address: String, executor: Executor?) {
        // Closing first shuts the old channel and makes its pending calls stale before the new
        // channel is stored.
        close()
        channel = GrpcConnector.openChannel(address, executor)
    }

    @Synchronized
    fun close() {
        // The counter is raised while the lock is held. Calls that shutdownNow cancels then see a
        // newer generation, so their CANCELLED errors are dropped rather than passed on.
        generation++
        channel?.let { GrpcConnector.closeChannel(it) }
        channel = null
    }

    fun <Q, R> call(method: MethodDescriptor<Q, R>, request: Q, onFailure: (Throwable) -> Unit, onReply: (R) -> Unit) {
        // The channel and the generation are read together under the lock, while the call itself
        // runs outside it.
        val (openChannel, callGeneration) = synchronized(this) { channel to generation }
        if (openChannel == null) {
            // With no channel open, the failure is reported at once on the caller's thread, as
            // UNAVAILABLE.
            onFailure(StatusRuntimeException(Status.UNAVAILABLE.withDescription("Not connected")))
            return
        }
        // The deadline applies to each call, and when it runs out the call fails with
        // DEADLINE_EXCEEDED.
        val options = CallOptions.DEFAULT.withDeadlineAfter(GrpcConnector.CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        ClientCalls.asyncUnaryCall(openChannel.newCall(method, options), request, object : StreamObserver<R> {
            override fun onNext(value: R) {
                // For example, a call made at generation 2 whose reply arrives after disconnect
                // has raised the counter to 3 finds 3 ≠ 2, and the reply is dropped.
                if (isCurrent(callGeneration)) onReply(value)
            }

            override fun onError(t: Throwable) {
                if (isCurrent(callGeneration)) onFailure(t)
            }

            // A unary call ends after its single onNext, so there is nothing left to handle here.
            override fun onCompleted() {}
        })
    }

    /**
     * Synchronized so the read sees the latest counter written by close and open.
     */
    @Synchronized
    private fun isCurrent(callGeneration: Int) = generation == callGeneration
}
