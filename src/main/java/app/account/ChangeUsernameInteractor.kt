/*
 * Changes the account username after the password has been proven with a security token.
 * requestSecurityToken picks one of two token sources, depending on whether sync is enabled.
 * fetchSecurityToken calls the token API directly, while obtainSecurityToken goes through the
 * token interactor, and both pass a successful token to changeUsername. Each result branch reports
 * through one callback call, and a successful change rewrites the stored API key with the new
 * username. loadSavedUsername works on its own and only reads the saved name back for display.
 */
package app.account

import apikey.ApiKeyStore
import app.teamkey.Base64Codec
import app.util.DurationFormatter
import app.util.exhaustive
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import email.sync.EmailChangeRepository
import email.sync.EmailChangeRepository.ChangeEmailResult
import encryptionschema.SecurityTokenApiRepo
import encryptionschema.SecurityTokenApiRepo.SecurityTokenResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.ObtainSecurityTokenInteractor
import login.ObtainSecurityTokenInteractor.ObtainSecurityTokenResult
import storage.KeyValueStorage

/**
 * Holds no mutable state of its own, so callers see progress and results only through the
 * ChangeUsernameCallback methods.
 */
class ChangeUsernameInteractor(
    private val securityTokenApiRepository: SecurityTokenApiRepo,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val changeUsernameApiRepo: EmailChangeRepository,
    private val termiusStorage: TermiusStorage,
    private val keyValueStorage: KeyValueStorage,
    private val callback: ChangeUsernameCallback
) {

    /**
     * The password stays a byte array until a token route needs it. otpToken is forwarded
     * unchanged to the change request and may be null when no one-time code was entered.
     */
    suspend fun requestSecurityToken(
        username: String,
        password: ByteArray,
        otpToken: String? = null
    ) {
        // If sync is not enabled, the security token method should be used.
        if (!termiusStorage.isSyncEnabled) {
            fetchSecurityToken(username, password, otpToken)
        }

        // If sync is enabled, the security token is obtained through the obtain token interactor.
        else obtainSecurityToken(username, password, otpToken)
    }

    /**
     * The storage read runs on Dispatchers.Default, and the callback is then invoked back on the
     * calling coroutine's context.
     */
    suspend fun loadSavedUsername() {
        val username = withContext(Dispatchers.Default) {
            // The lookup uses a fixed hex key. When nothing is stored, the empty default array
            // yields an empty username rather than null. The bytes are decoded with the platform
            // default charset.
            String(keyValueStorage.get("6170695F757365726E616D65", byteArrayOf()))
        }

        callback.onUsernameLoaded(username)
    }

    /**
     * This is the direct token route, used when sync is off. The when is used as an expression
     * through exhaustive, so the compiler rejects it if any SecurityTokenResult variant is left
     * unhandled.
     */
    private suspend fun fetchSecurityToken(username: String, password: ByteArray, otpToken: String?) {
        // The request carries the Base64 form of the raw password bytes. The non-null assertion
        // makes a null encoder result throw instead of sending a request.
        val loginKey = Base64Codec.encode(password)

        when (val securityTokenResult = securityTokenApiRepository.getSecurityToken(loginKey!!)) {
            is SecurityTokenResult.Success -> changeUsername(username, otpToken, securityTokenResult.token)

            is SecurityTokenResult.Unexpected -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                // Generic failures fill only the second argument, which the callback names
                // tokenError, and leave the first empty.
                callback.showErrorMessage("", message)
            }

            is SecurityTokenResult.Throttled -> {
                // The server's wait in seconds is passed through DurationFormatter into the
                // throttling template, so the user sees how long to wait.
                val message = TermiusApplication.getAppContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    DurationFormatter.formatDuration(securityTokenResult.seconds)
                )
                callback.showErrorMessage("", message)
            }

            SecurityTokenResult.Forbidden -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            SecurityTokenResult.Conflict -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            SecurityTokenResult.ServerError -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            is SecurityTokenResult.Failure -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            SecurityTokenResult.NetworkError -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_network_error)
                // Network failures fill the first argument instead, so they land in the other slot
                // from the generic errors above.
                callback.showErrorMessage(message, "")
            }

            is SecurityTokenResult.Rejected -> callback.showErrorMessage(
                securityTokenResult.errorMessage,
                securityTokenResult.errorDetail
            )
        }.exhaustive
    }

    /**
     * This is the token route used when sync is on. The interactor receives the password bytes and
     * the token of the stored API key, or an empty string when no key is stored.
     */
    private suspend fun obtainSecurityToken(
        username: String,
        password: ByteArray,
        otpToken: String?
    ) {
        val accountUsername = termiusStorage.apiKey?.token ?: ""

        // Unlike the direct route, a Rejected result here shows only its message. Throttling here
        // also has no countdown and shows a fixed "later" text instead.
        when (val securityTokenResult = obtainSecurityTokenInteractor.execute(password, accountUsername)) {
            is ObtainSecurityTokenResult.Success -> changeUsername(username, otpToken, securityTokenResult.token)

            ObtainSecurityTokenResult.UnknownError -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            ObtainSecurityTokenResult.Unexpected -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            ObtainSecurityTokenResult.ServerError -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            ObtainSecurityTokenResult.Timeout -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            is ObtainSecurityTokenResult.Rejected -> callback.showErrorMessage("", securityTokenResult.message)

            // Outdated is the only variant on this route with its own outdated-app string. Every
            // other non-network failure shares the generic unexpected-error text.
            ObtainSecurityTokenResult.Outdated -> {
                val message = TermiusApplication.getAppContext().getString(R.string.outdated_app_error_message)
                callback.showErrorMessage("", message)
            }

            ObtainSecurityTokenResult.ThrottledLater -> {
                val message = TermiusApplication.getAppContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_later
                )
                callback.showErrorMessage("", message)
            }

            ObtainSecurityTokenResult.InvalidState -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }

            ObtainSecurityTokenResult.NetworkError -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_network_error)
                callback.showErrorMessage(message, "")
            }

            is ObtainSecurityTokenResult.Failure -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage("", message)
            }
        }
    }

    /**
     * Sends the change request with the new username and the token from either route. The second
     * parameter carries the OTP code that callers pass in, despite its name.
     */
    private suspend fun changeUsername(
        username: String, password: String?,
        securityToken: String
    ) {
        when (val changeUsernameResult = changeUsernameApiRepo.changeEmail(
            username, securityToken, password)
        ) {
            ChangeEmailResult.Success -> {
                // Reads the API key from the shared storage instance and sets the new username on
                // it, so the persisted copy matches the server.
                val apiKey = TermiusStorage.getInstance().apiKey
                apiKey?.username = username

                // Persisting happens before onUsernameChanged, so a listener that reads the stored
                // key already sees the new name.
                ApiKeyStore.store(keyValueStorage, apiKey)
                callback.onUsernameChanged()
            }

            is ChangeEmailResult.BadRequestError -> {
                // Null field errors become empty strings, so the callback always receives two
                // non-null arguments.
                val emailError = changeUsernameResult.emailError ?: ""
                val tokenError = changeUsernameResult.tokenError ?: ""
                callback.showErrorMessage(emailError, tokenError)
            }

            is ChangeEmailResult.ThrottlingError -> {
                val message = TermiusApplication.getAppContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    DurationFormatter.formatDuration(changeUsernameResult.seconds)
                )
                callback.showErrorMessage("", message)
            }

            // Unauthorized and unexpected errors put the generic text in the first slot, unlike
            // the token routes. A rejected OTP code is the one case that goes to showErrorDetail,
            // carrying the server's message.
            ChangeEmailResult.Unauthorized -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage(message, "")
            }

            is ChangeEmailResult.OtpTokenError -> callback.showErrorDetail(changeUsernameResult.message)

            ChangeEmailResult.UnexpectedError -> {
                val message = TermiusApplication.getAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showErrorMessage(message, "")
            }

            ChangeEmailResult.NetworkError -> {
                val message = TermiusApplication.getAppContext().getString(R.string.login_registration_network_error)
                callback.showErrorMessage(message, "")
            }
        }.exhaustive
    }

    /**
     * Receives every outcome of the interactor. showErrorMessage has two slots, named for the
     * email and token fields. The code also uses them for general text, filling one slot and
     * leaving the other empty.
     */
    interface ChangeUsernameCallback {
        fun showErrorMessage(emailError: String, tokenError: String)
        fun showErrorDetail(message: String)
        fun onUsernameLoaded(username: String)
        fun onUsernameChanged()
    }

    companion object
}
