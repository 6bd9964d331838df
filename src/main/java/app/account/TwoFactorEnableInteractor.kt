/*
 * Enables two-factor authentication with a code and token, mirroring TwoFactorDisableInteractor.
 * On success it stores true under settingsTwoFactorEnabled and then calls onEnableSucceeded. Other
 * results are routed to AuthErrorCallback methods, except FailedException, which asks for another
 * step instead of showing an error.
 */
package app.account

import app.auth.twofa.TwoFactorRepository
import app.callbacks.AuthErrorCallback
import app.di.KeyValueRepository

class TwoFactorEnableInteractor(
    private val twoFactorAuthRepository: TwoFactorRepository,
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val callback: TwoFactorEnableCallback
) {

    interface TwoFactorEnableCallback : AuthErrorCallback {
        fun onStepRequired()
        fun onEnableSucceeded()
    }

    /**
     * Must run in a coroutine because the repository call suspends. The flag changes only on
     * Success, so a failed attempt leaves the stored setting as it was.
     */
    suspend fun enable(code: String, token: String) {
        twoFactorAuthRepository.enable2fa(code, token).let { authResult ->
            when (authResult) {
                is TwoFactorRepository.AuthResult.Success -> {
                    persistTwoFactorEnabled()
                    callback.onEnableSucceeded()
                }
                else -> handleResult(authResult)
            }
        }
    }

    /**
     * Failed, InvalidTokenError and UnauthenticatedError all show their message through onError.
     * ThrottledError passes its wait in seconds to onThrottled. Unmatched kinds fall to else and
     * reach no callback.
     */
    private fun handleResult(authResult: TwoFactorRepository.AuthResult) {
        when (authResult) {
            is TwoFactorRepository.AuthResult.Failed -> with(authResult) { callback.onError(error) }
            is TwoFactorRepository.AuthResult.InvalidTokenError -> with(authResult) { callback.onError(error) }
            is TwoFactorRepository.AuthResult.UnauthenticatedError -> with(authResult) {
                callback.onError(
                    error
                )
            }
            is TwoFactorRepository.AuthResult.ThrottledError -> with(authResult) { callback.onThrottled(seconds) }
            is TwoFactorRepository.AuthResult.FailedException -> callback.onStepRequired()
            is TwoFactorRepository.AuthResult.NetworkError -> callback.onNetworkError()
            is TwoFactorRepository.AuthResult.UnexpectedError -> callback.onUnexpectedError()
            is TwoFactorRepository.AuthResult.ExpiredTokenError -> callback.onTokenExpired()
            else -> Unit
        }
    }

    private fun persistTwoFactorEnabled() {
        insensitiveKeyValueRepository.edit()
            .putBoolean("settingsTwoFactorEnabled", true)
            .apply()
    }

}
