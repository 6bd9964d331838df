/*
 * Blocks the calling thread on the repository's password change request and turns its result into
 * this class's own sealed result. On success, it builds a new ApiKey from the stored key's
 * username plus the token, salt and hmacSalt the server returned. It saves that key and then marks
 * storage as needing a sync. Failures keep the response code and error body, and throttling passes
 * its seconds through. Unexpected errors, like a missing stored key, become Failed with code 0.
 */
package app.account

import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import kotlinx.coroutines.runBlocking

class ChangePasswordInteractor(
    private val changePasswordV3ApiRepository: ChangePasswordRepository,
    private val appApiKeyRepository: AppApiKeyRepository,
    private val termiusStorage: TermiusStorage
) {
    /**
     * Failed with resultCode 0 stands for outcomes that carry no server response code. errorBody
     * stays null unless the repository supplied one.
     */
    sealed class ChangePasswordResult {
        data object Success : ChangePasswordResult()
        data class Failed(val resultCode: Int, val errorBody: String? = null) : ChangePasswordResult()
        data class ThrottlingError(val seconds: Int) : ChangePasswordResult()
    }

    /**
     * runBlocking holds the caller's thread until the request and the key save have finished. The
     * value of the when is what the method returns.
     */
    fun changePassword(changePasswordModel: ChangePasswordModel) = runBlocking {
        when (val result = changePasswordV3ApiRepository.changePassword(changePasswordModel)) {
            is ChangePasswordRepository.ChangePasswordResult.Failed -> {
                ChangePasswordResult.Failed(result.responseCode, result.errorBody)
            }
            is ChangePasswordRepository.ChangePasswordResult.Success -> {
                // Without a stored key there is no username to carry over to the new key.
                val currentApiKey = appApiKeyRepository.apiKey ?: return@runBlocking ChangePasswordResult.Failed(0)
                val apiKey = ApiKey(
                    currentApiKey.username,
                    result.result.token,
                    result.result.salt,
                    result.result.hmacSalt,
                )
                // The new key is saved before the storage flag changes, so a sync started
                // afterwards uses the new token.
                appApiKeyRepository.saveApiKey(apiKey)
                // A fresh sync is requested under the new key.
                termiusStorage.setSyncRequired(true)
                ChangePasswordResult.Success
            }
            is ChangePasswordRepository.ChangePasswordResult.ThrottlingError -> {
                ChangePasswordResult.ThrottlingError(result.seconds)
            }
            is ChangePasswordRepository.ChangePasswordResult.UnexpectedError -> {
                // No code or body is available here, so the caller cannot tell this apart from the
                // missing-key case.
                ChangePasswordResult.Failed(0)
            }
        }
    }
}
