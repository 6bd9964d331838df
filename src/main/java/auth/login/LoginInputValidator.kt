/*
 * Checks a login string with a username lookup and, for existing accounts not flagged as SSO, with
 * a second enterprise SSO lookup by email. Each outcome goes to a LoginInputCallback, and every
 * path through validateLogin ends in exactly one callback call. Network, server and invalid-email
 * results in both lookups become showError calls, and the invalid-email text is read from the
 * application's string resources.
 */
package auth.login

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

import emailcheck.EmailCheckRepository as ApiClient

import accountcheck.AccountCheckRepository as AuthRepository

/**
 * Checks login input against the username and enterprise SSO checks
 * and reports the outcome to the callback.
 */
class LoginInputValidator(
    private val checkUsernameApiRepository: ApiClient,
    private val checkEmailHasEnterpriseSSO: AuthRepository,
    private val callback: LoginInputCallback
) {

    /**
     * The optional email is only passed through to checkUsername; the SSO follow-up uses login as
     * the email.
     */
    suspend fun validateLogin(login: String, email: String? = null) {
        when (val result = checkUsernameApiRepository.checkUsername(login, email)) {
            is ApiClient.Result.Existing -> {
                // When the username lookup already reports SSO, the email lookup is skipped and
                // onEmailChecked(true, login) is called rather than onSsoRedirect.
                if (result.sso) {
                    callback.onEmailChecked(true, login)
                } else {
                    // Check SSO status via email
                    val emailResult = checkEmailHasEnterpriseSSO.checkEmailHasEnterpriseSSO(login)
                    handleEmailCheck(emailResult, login)
                }
            }
            is ApiClient.Result.Invalid -> {
                callback.showUsernameError(result.message)
            }
            is ApiClient.Result.NetworkError -> {
                callback.showError(result.message)
            }
            is ApiClient.Result.ServerError -> {
                callback.showError(result.message)
            }
            is ApiClient.Result.InvalidEmail -> {
                callback.showError(
                    TermiusApplication.getInstance().getString(R.string.error_enter_valid_email)
                )
            }
            // Available has no payload, so it is matched by value rather than by type.
            ApiClient.Result.Available -> {
                callback.onUsernameAvailable()
            }
        }
    }

    private fun handleEmailCheck(
        result: AuthRepository.EmailResult,
        email: String
    ) {
        when (result) {
            is AuthRepository.EmailResult.Checked -> {
                // For example, a non-SSO username whose email check reports SSO ends in
                // onSsoRedirect(login).
                if (result.sso) {
                    callback.onSsoRedirect(email)
                } else {
                    callback.onEmailChecked(false, email)
                }
            }
            is AuthRepository.EmailResult.NetworkError -> {
                callback.showError(result.message)
            }
            is AuthRepository.EmailResult.ServerError -> {
                callback.showError(result.message)
            }
            is AuthRepository.EmailResult.InvalidEmail -> {
                callback.showError(
                    TermiusApplication.getInstance().getString(R.string.error_enter_valid_email)
                )
            }
        }
    }

    /**
     * Receives the outcome of a login check
     */
    interface LoginInputCallback {
        /**
         * isSsoRequired is true only when the username lookup flagged SSO, and the email-check
         * path always passes false here.
         */
        fun onEmailChecked(isSsoRequired: Boolean, userEmail: String)
        fun onSsoRedirect(userEmail: String)
        fun onUsernameAvailable()
        fun showUsernameError(message: String)
        fun showError(message: String)
    }
}
