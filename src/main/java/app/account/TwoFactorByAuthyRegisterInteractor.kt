/*
 * Runs a two-factor registration with an email and password through the repository and turns its
 * result into exactly one callback. Success hands over the secure token, and the two error kinds
 * pass their message to showError. Network and unexpected failures map to the verification and
 * cancel callbacks. Nothing is stored, and register must be called from a coroutine.
 */
package app.account

import app.auth.twofa.TwoFactorRepository2

class TwoFactorByAuthyRegisterInteractor(
    private val twoFactorByAuthyRegisterRepository: TwoFactorRepository2,
    private val callback: TwoFactorByAuthyRegisterCallback
) {

    interface TwoFactorByAuthyRegisterCallback {
        fun onRegisterSucceeded(secureToken: String)
        fun onVerificationRequired()
        fun onRegisterCancelled()
        fun showError(error: String)
    }

    /**
     * Success is handled here and every other result goes to handleResult, so a result kind
     * matched by neither branch reaches no callback.
     */
    suspend fun register(email: String, password: String) {
        twoFactorByAuthyRegisterRepository
            .registerTwoFactor(email, password).let { authResult ->
                when (authResult) {
                    is TwoFactorRepository2.RegisterResult.Success -> {
                        callback.onRegisterSucceeded(authResult.secureToken)
                    }
                    else -> handleResult(authResult)
                }
            }
    }

    private fun handleResult(registerResult: TwoFactorRepository2.RegisterResult) {
        when (registerResult) {
            is TwoFactorRepository2.RegisterResult.BadRequestError ->
                with(registerResult) { callback.showError(error) }
            is TwoFactorRepository2.RegisterResult.UnauthenticatedError ->
                with(registerResult) { callback.showError(error) }
            is TwoFactorRepository2.RegisterResult.NetworkError -> callback.onVerificationRequired()
            is TwoFactorRepository2.RegisterResult.UnexpectedError -> callback.onRegisterCancelled()
            else -> Unit
        }
    }

}
