/*
 * Requests a security token through one of two routes, chosen by a storage flag, and turns the
 * route's result into one call on SecurityTokenCallback. The interactor route receives the salt
 * and the password. The API route sends only the salt, Base64-encoded, and never uses the
 * password. Many distinct failures fall into onSecurityTokenFailed. Invalid password, network
 * error and blocked are reported separately, and the minimal version error is reported separately
 * only on the interactor route.
 */
package app.account

import com.server.auditor.ssh.client.app.TermiusStorage
import encryptionschema.SecurityTokenApiRepo
import app.teamkey.Base64Codec
import login.ObtainSecurityTokenInteractor

class SecurityTokenObtainer(
    private val securityTokenApiRepository: SecurityTokenApiRepo,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val termiusStorage: TermiusStorage,
    private val callback: SecurityTokenCallback
) {

    suspend fun obtainSecurityToken(salt: ByteArray?, password: String?) {
        // The flag is read on every call, so the route can change between calls.
        if (termiusStorage.useSecurityTokenInteractor()) {
            val result = obtainSecurityTokenInteractor.obtainSecurityToken(salt, password)
            when (result) {
                is ObtainSecurityTokenInteractor.TokenResult.Success -> {
                    callback.onSecurityTokenSuccess()
                }
                is ObtainSecurityTokenInteractor.TokenResult.InvalidPassword -> {
                    callback.onSecurityTokenInvalidPassword(result.error)
                }

                ObtainSecurityTokenInteractor.TokenResult.NetworkError -> {
                    callback.onSecurityTokenNetworkError()
                }

                ObtainSecurityTokenInteractor.TokenResult.MinimalVersionError -> {
                    callback.onSecurityTokenMinimalVersionError()
                }

                ObtainSecurityTokenInteractor.TokenResult.Blocked -> {
                    // The interactor's Blocked result carries no time, so null is passed.
                    // Implementations of onSecurityTokenIsBlocked must accept that.
                    callback.onSecurityTokenIsBlocked(null)
                }

                ObtainSecurityTokenInteractor.TokenResult.Failed -> {
                    // Failed, UnexpectedError, ServerError, InvalidResponse, EncryptionError and
                    // Unauthorized all end in the same callback. The receiver cannot tell them
                    // apart.
                    callback.onSecurityTokenFailed()
                }

                is ObtainSecurityTokenInteractor.TokenResult.UnexpectedError -> {
                    callback.onSecurityTokenFailed()
                }

                ObtainSecurityTokenInteractor.TokenResult.ServerError -> {
                    callback.onSecurityTokenFailed()
                }

                ObtainSecurityTokenInteractor.TokenResult.InvalidResponse -> {
                    callback.onSecurityTokenFailed()
                }

                ObtainSecurityTokenInteractor.TokenResult.EncryptionError -> {
                    callback.onSecurityTokenFailed()
                }

                ObtainSecurityTokenInteractor.TokenResult.Unauthorized -> {
                    callback.onSecurityTokenFailed()
                }
            }
        } else {
            // A null result from Base64Codec.encode throws NullPointerException here instead of
            // reaching the repository. The exception propagates out of this suspend function and
            // no callback is made.
            val result = securityTokenApiRepository.requestSecurityToken(Base64Codec.encode(salt)!!)
            when (result) {
                is SecurityTokenApiRepo.TokenResult.Success -> {
                    callback.onSecurityTokenSuccess()
                }

                is SecurityTokenApiRepo.TokenResult.InvalidPassword -> {
                    callback.onSecurityTokenInvalidPassword(result.error)
                }

                SecurityTokenApiRepo.TokenResult.NetworkError -> {
                    callback.onSecurityTokenNetworkError()
                }

                is SecurityTokenApiRepo.TokenResult.Blocked -> {
                    // Unlike the interactor route, this route passes through the blocked time
                    // carried by the result.
                    callback.onSecurityTokenIsBlocked(result.time)
                }

                SecurityTokenApiRepo.TokenResult.Failed -> {
                    callback.onSecurityTokenFailed()
                }

                is SecurityTokenApiRepo.TokenResult.UnexpectedError -> {
                    callback.onSecurityTokenFailed()
                }

                is SecurityTokenApiRepo.TokenResult.ServerError -> {
                    callback.onSecurityTokenFailed()
                }

                SecurityTokenApiRepo.TokenResult.InvalidResponse -> {
                    callback.onSecurityTokenFailed()
                }

                SecurityTokenApiRepo.TokenResult.Unauthorized -> {
                    callback.onSecurityTokenFailed()
                }
            }
        }
    }

    /**
     * For every result that the two when blocks list, exactly one of these methods is called per
     * obtainSecurityToken call.
     */
    interface SecurityTokenCallback {

        /**
         * Receives the error text from the InvalidPassword result of either route.
         */
        fun onSecurityTokenInvalidPassword(error: String)

        fun onSecurityTokenFailed()

        fun onSecurityTokenSuccess()

        fun onSecurityTokenNetworkError()

        /**
         * Only the interactor route calls this. The API route has no matching result.
         */
        fun onSecurityTokenMinimalVersionError()

        /**
         * Receives null from the interactor route and the result's time from the API route.
         */
        fun onSecurityTokenIsBlocked(time: Int?)
    }
}
