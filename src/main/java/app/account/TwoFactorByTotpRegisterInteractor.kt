/*
 * Registers TOTP two-factor through the registrar and reports the outcome to a callback. The
 * secret given to register is never sent to the registrar; it is only forwarded to the success
 * callback together with the email, token and issuer taken from the result. A network failure
 * cancels the registration, while an unexpected failure asks for a retry.
 */
package app.account

import twofactor.TwoFactorRegistrar

class TwoFactorByTotpRegisterInteractor(
    private val twoFactorByTOTPRegisterRepository: TwoFactorRegistrar,
    private val callback: TwoFactorByTotpRegisterCallback
) {

    interface TwoFactorByTotpRegisterCallback {
        fun onRegisterCancelled()
        fun showError(error: String)
        fun onRegisterSucceeded(
            secureToken: String,
            email: String,
            secretToken: String,
            twoFactorIssuer: String
        )
        fun onRegisterRetryRequired()
    }

    suspend fun register(secret: String) {
        twoFactorByTOTPRegisterRepository.registerTotp().let { authResult ->
            when (authResult) {
                is TwoFactorRegistrar.RegisterResult.Success ->
                    with(authResult) {
                        callback.onRegisterSucceeded(secret, email, secureToken, issuer)
                    }
                else -> handleResult(authResult)
            }
        }
    }

    /**
     * The bad-request and unauthenticated results carry a message for showError, and any result
     * kind not listed falls to else and is silently dropped.
     */
    private fun handleResult(registerResult: TwoFactorRegistrar.RegisterResult) {
        when (registerResult) {
            is TwoFactorRegistrar.RegisterResult.BadRequestError ->
                with(registerResult) { callback.showError(error) }
            is TwoFactorRegistrar.RegisterResult.UnauthenticatedError ->
                with(registerResult) { callback.showError(error) }
            is TwoFactorRegistrar.RegisterResult.NetworkError -> callback.onRegisterCancelled()
            is TwoFactorRegistrar.RegisterResult.UnexpectedError -> callback.onRegisterRetryRequired()
            else -> Unit
        }
    }

}
