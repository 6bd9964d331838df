package app.account

import app.auth.twofa.TwoFactorByAuthyRegisterRepository

class TwoFactorByAuthyRegisterInteractor(
    private val twoFactorByAuthyRegisterRepository: TwoFactorByAuthyRegisterRepository,
    private val callback: TwoFactorByAuthyRegisterCallback
) {

    interface TwoFactorByAuthyRegisterCallback {
        fun onRegisterSucceeded(secureToken: String)
        fun onVerificationRequired()
        fun onRegisterCancelled()
        fun showError(error: String)
    }

    /**
     * Only Success carries the secure token to the callback. Every other outcome goes through
     * handleResult, and nothing is stored locally on either path.
     */
    suspend fun register(email: String, password: String) {
        twoFactorByAuthyRegisterRepository
            .registerTwoFactor(email, password).let { authResult ->
                when (authResult) {
                    is TwoFactorByAuthyRegisterRepository.RegisterResult.Success -> {
                        callback.onRegisterSucceeded(authResult.secureToken)
                    }
                    else -> handleResult(authResult)
                }
            }
    }

    /**
     * The bad-request and unauthenticated results show their server error text. Network and
     * unexpected results trigger flow callbacks instead of error text. Any other result is
     * ignored.
     */
    private fun handleResult(registerResult: TwoFactorByAuthyRegisterRepository.RegisterResult) {
        when (registerResult) {
            is TwoFactorByAuthyRegisterRepository.RegisterResult.BadRequestError ->
                with(registerResult) { callback.showError(error) }
            is TwoFactorByAuthyRegisterRepository.RegisterResult.UnauthenticatedError ->
                with(registerResult) { callback.showError(error) }
            is TwoFactorByAuthyRegisterRepository.RegisterResult.NetworkError -> callback.onVerificationRequired()
            is TwoFactorByAuthyRegisterRepository.RegisterResult.UnexpectedError -> callback.onRegisterCancelled()
            else -> Unit
        }
    }

}
