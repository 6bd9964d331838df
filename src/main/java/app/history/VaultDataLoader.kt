/*
 * Maps two remote fetches, one for the vault list and one for the vaults' encryption keys, onto
 * one sealed LoadResult type. Each load method calls its repository once. Errors that carry an
 * exception are logged and pass on its message or a generic fallback, network and unknown errors
 * get fixed messages, and other repository failures pass their message through. The two methods
 * share no state, so they can be called in either order.
 */
package app.history

import app.sync3.VaultKeysRepository
import app.sync3.VaultRepository
import com.server.auditor.ssh.client.synchronization.api.models.EncryptionKeyApiModel
import com.server.auditor.ssh.client.synchronization.api.models.VaultApiModel
import kotlinx.coroutines.coroutineScope
import logging.ExceptionLogger

class VaultDataLoader(
    private val repository: VaultRepository,
    private val encryptionKeysListForVaultsApiRepository: VaultKeysRepository
) {

    /**
     * The coroutineScope starts no child coroutines, so this returns the mapped result of one
     * fetchVaultKeys call.
     */
    suspend fun loadKeysForVaults(): LoadResult = coroutineScope {
        when (val vaultKeysResult = encryptionKeysListForVaultsApiRepository.fetchVaultKeys()) {
            is VaultKeysRepository.VaultKeysResult.Error -> {
                // Only this Error branch logs; the other failure branches return their message
                // without logging.
                ExceptionLogger.e(vaultKeysResult.exception)
                LoadResult.Failed(
                    vaultKeysResult.exception.message ?: "Something went wrong. Please try again later."
                )
            }

            is VaultKeysRepository.VaultKeysResult.NetworkError ->
                LoadResult.Failed("Internet is unreachable. Please try again later.")

            VaultKeysRepository.VaultKeysResult.UnknownError ->
                LoadResult.Failed("Unexpected error. Please try again later.")

            is VaultKeysRepository.VaultKeysResult.Failed ->
                LoadResult.Failed(vaultKeysResult.message)

            is VaultKeysRepository.VaultKeysResult.Success -> {
                LoadResult.KeysForVaultsSuccess(encryptionKeyData = vaultKeysResult.encryptionKeyData)
            }
        }
    }

    suspend fun loadVaultsList(): LoadResult {
        return when (val vaultResult = repository.fetchVaults()) {
            is VaultRepository.Result.Error -> {
                ExceptionLogger.e(vaultResult.exception)
                // A null exception message is replaced by the generic text, so Failed never
                // receives null here.
                LoadResult.Failed(
                    vaultResult.exception.message
                        ?: "Something went wrong. Please try again later."
                )
            }

            is VaultRepository.Result.NetworkError ->
                LoadResult.Failed("Internet is unreachable. Please try again later.")

            VaultRepository.Result.UnknownError ->
                LoadResult.Failed("Unexpected error. Please try again later.")

            is VaultRepository.Result.Failed -> {
                LoadResult.Failed(vaultResult.message)
            }

            is VaultRepository.Result.Success -> {

                LoadResult.VaultsListSuccess(vaultModels = vaultResult.vaultModels)
            }
        }
    }

    companion object {}

    /**
     * Each method returns Failed or only its own success variant, yet a `when` on LoadResult must
     * still cover both success cases.
     */
    sealed class LoadResult {
        data class VaultsListSuccess(
            val vaultModels: List<VaultApiModel>
        ) : LoadResult()

        data class KeysForVaultsSuccess(
            val encryptionKeyData: List<EncryptionKeyApiModel>
        ) : LoadResult()

        /**
         * errorMessage is a user-facing text, taken either from the repository or from one of the
         * fixed fallback strings above.
         */
        data class Failed(val errorMessage: String) : LoadResult()
    }
}
