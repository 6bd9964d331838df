/*
 * Drives the two-step sign-up over a GrpcConnection. connect opens the channel and stores the
 * callback. An ok reply to signUp stores the server's session before salt and identifier go to the
 * callback. sendClientPublicValue then sends the verifier under that session, so it depends on a
 * successful signUp first. disconnect closes the channel and clears the session, and failed calls
 * are sorted by their gRPC status code.
 */
package grpc

import io.grpc.Status
import java.util.concurrent.Executor

/**
 * The client of the sign-up exchange: signUp gets the salt and identifier of the new account,
 * sendClientPublicValue sends the verifier made with them. Replies and failures go to the callback given to
 * connect, on the channel's threads.
 */
class SecureKeyGenerator {

    interface SignUpGrpcCallback {
        fun onMessageError(message: String)
        fun onNetworkFailure()
        fun onValidationError(message: String)
        fun onCancelled()
        fun onServerError(code: String, message: String)
        fun onException(e: Exception)
        fun onEmailError(message: String)
        fun onRegistrationError(message: String)
        fun onConnectionError()
        fun onSaltReceived(salt: String, identifier: String)
        fun onRegistrationComplete()
        fun onSignUpCompleted()
        fun onServerMessage(message: String)
        fun onWarning(message: String)
    }

    private val connection = GrpcConnection()
    private var callback: SignUpGrpcCallback? = null
    /**
     * Holds an empty string until an ok signUp reply sets it, and disconnect empties it again.
     */
    private var session = ""

    fun connect(address: String, executor: Executor? = null, callback: SignUpGrpcCallback) {
        // Opening first closes any earlier channel, which turns the earlier calls' late replies
        // stale.
        connection.open(address, executor)
        this.callback = callback
    }

    fun signUp(
        userName: String,
        firebaseToken: String,
        recaptchaToken: String,
        integrityToken: String,
        marketing: Boolean,
        newCrypto: Boolean,
    ) {
        val request = SignUpRequest(userName, firebaseToken, recaptchaToken, integrityToken, marketing, newCrypto)
        // Failures go to onFailure. A reply that arrives while no callback is set is dropped.
        connection.call(SignInMethods.signUp, request, ::onFailure) { reply ->
            val target = callback ?: return@call
            // Only the three named results get their own callback. Any other value, ERROR
            // included, goes to onMessageError.
            when (reply.result) {
                SignInResult.OK -> {
                    session = reply.session
                    target.onSaltReceived(reply.salt, reply.identifier)
                }
                SignInResult.EMAIL_ERROR -> target.onEmailError(reply.message)
                SignInResult.VALIDATION_ERROR -> target.onValidationError(reply.message)
                else -> target.onMessageError(reply.message)
            }
        }
    }

    fun sendClientPublicValue(verifier: String) {
        // Sends the session stored by the last ok signUp reply.
        val request = ClientPublicValueRequest(session, verifier)
        connection.call(SignInMethods.sendClientPublicValue, request, ::onFailure) { reply ->
            val target = callback ?: return@call
            when (reply.result) {
                // Any result other than OK goes to onRegistrationError with the server's text.
                SignInResult.OK -> target.onSignUpCompleted()
                else -> target.onRegistrationError(reply.message)
            }
        }
    }

    fun disconnect() {
        connection.close()
        // The session is cleared so a later sendClientPublicValue cannot reuse a session from an
        // earlier connection.
        session = ""
    }

    private fun onFailure(error: Throwable) {
        val target = callback ?: return
        // UNAVAILABLE also covers the connection's own "Not connected" failure. A Throwable that
        // is not an Exception is wrapped in a RuntimeException before it reaches onException.
        when (Status.fromThrowable(error).code) {
            Status.Code.UNAVAILABLE, Status.Code.DEADLINE_EXCEEDED -> target.onConnectionError()
            Status.Code.CANCELLED -> target.onCancelled()
            else -> target.onException(error as? Exception ?: RuntimeException(error))
        }
    }
}
