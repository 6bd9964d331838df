/*
 * Wraps the synchronous key-sync REST calls and the suspending bulk-account call behind one
 * repository. Every request builds a fresh client from the current apiKey through ServiceLocator,
 * so the key can be swapped between calls. The four key methods pass their Retrofit Call through
 * toResult, which executes it and converts the response into a result holder. getBulkAccount
 * checks the response itself and throws on failure instead.
 */
package app.teamkey

import app.di.ServiceLocator
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import retrofit2.Call

open class KeySyncRepository {
    /**
     * Must be assigned before any request method runs, because createApiClient reads it on every
     * call; reading it while unset throws.
     */
    lateinit var apiKey: ApiKey

    private fun createApiClient(): SyncRestInterface =
        ServiceLocator.primarySyncClientFactory.createCustomApiKeyApiClient(apiKey)

    /**
     * execute() blocks the calling thread until the response arrives. A 2xx response keeps both
     * the status and the body, which may be null. Any other status becomes an error carrying only
     * the code, for example 404 gives HttpError(404).
     */
    private fun <T> Call<T>.toResult(): TypedHolder {
        val response = execute()
        val code = response.code()
        return if (response.isSuccessful) TaggedValue(code, response.body())
        else HttpError(code)
    }

    open fun postPersonalKeySet(personalKeySet: EncryptedPersonalKeySet): TypedHolder =
        createApiClient().postMyEncryptedKeySet(personalKeySet).toResult()

    open fun postEncryptedEncryptionKey(teamEncryptionKey: NewEncryptedEncryptionKey): TypedHolder =
        createApiClient().postNewEncryptedEncryptionKey(teamEncryptionKey).toResult()

    open fun getPersonalKeySet(): TypedHolder {
        return createApiClient().requestMyEncryptedKeySet().toResult()
    }

    open fun getTeamEncryptionKey(): TypedHolder {
        return createApiClient().requestMyEncryptedEncryptionKey().toResult()
    }

    open suspend fun getBulkAccount(): BulkAccountResponse {
        val response = createApiClient().requestBulkAccount()

        return when {
            // A successful response with no body becomes all-null fields rather than an error.
            response.isSuccessful -> response.body() ?: BulkAccountResponse()
            // A 401 gets its own exception type, apart from other failures; for example, a 500
            // falls through to IllegalStateException with the code in its message.
            response.code() == 401 -> throw ValidationException("The user profile endpoint returned unauthorized error response.")
            else -> throw IllegalStateException("The user profile endpoint returned with the code ${response.code()}")
        }
    }

    companion object
}
