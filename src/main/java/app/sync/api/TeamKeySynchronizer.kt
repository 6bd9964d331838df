/*
 * Works out which vault keys the app may use after sync. It fetches the account's encrypted
 * personal key set, and when team keys are enabled it also loads the vault keys and checks each
 * one against the personal key. The outcome is a VaultKeysValidationResult saying whether a
 * relogin is needed and whether team keys or only the personal key are available. Along the way it
 * records in preferences whether the account has a usable team key, and it resets the
 * sync-in-progress state when no personal key is found with team keys on.
 */
package app.sync.api

import android.content.SharedPreferences
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import app.di.KeyValueRepository
import app.history.VaultDataLoader
import app.teamkey.TeamKeyManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.EncryptionKeyApiModel
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import cryptosystem.CryptoSystem
import cryptosystem.MemberCryptoSystem
import retrofit2.Response
import vault.PersonalVaultKeyData
import vault.VaultKeyData

class TeamKeySynchronizer(
    private val networkDispatcher: CoroutineDispatcher,
    private val sharedPreferences: KeyValueRepository,
    private val syncInProgressLiveData: MutableLiveData<Boolean>,
    private val termiusStorage: TermiusStorage,
    private val keyValidationRepository: TeamKeyValidator,
    private val vaultsApiInteractor: VaultDataLoader,
    private val cryptoSystemFromKeyPairFactory: CryptoSystem.CryptoSystemFromKeyPairFactory,
    private val cryptoSystemForMemberFactory: MemberCryptoSystem.SyncConfigBuilder
) {

    /**
     * Team keys off gives personal-key-only, or relogin when there is no personal key. Team keys
     * on with a personal key goes to resolveTeamKey. Team keys on without one clears the team-key
     * flag and sync state, then asks for relogin.
     */
    suspend fun syncTeamKey(sri: SyncRestInterface): VaultKeysValidationResult {
        val personalKeyData = fetchPersonalKey(sri)

        if (!termiusStorage.isTeamKeysEnabled) {
            return if (personalKeyData != null) {
                VaultKeysValidationResult.personalKeyOnly(personalKeyData)
            } else {
                VaultKeysValidationResult.reloginRequired()
            }
        }

        if (personalKeyData != null) {
            return resolveTeamKey(personalKeyData)
        }

        clearTeamKeyFlag()
        return VaultKeysValidationResult.reloginRequired()
    }

    private suspend fun resolveTeamKey(
        personalKeyData: PersonalVaultKeyData
    ): VaultKeysValidationResult {
        // Any throwable other than cancellation while loading vaults falls back to
        // personal-key-only access rather than forcing a relogin.
        val loadResult = try {
            fetchVaults()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return VaultKeysValidationResult.noReloginWithPersonalKey(personalKeyData)
        }

        // Any load result other than KeysForVaultsSuccess keeps the personal key but requires
        // relogin.
        return when (loadResult) {
            is VaultDataLoader.LoadResult.KeysForVaultsSuccess ->
                buildResult(loadResult, personalKeyData)
            else -> VaultKeysValidationResult.reloginWithPersonalKey(personalKeyData)
        }
    }

    private fun buildResult(
        loadResult: VaultDataLoader.LoadResult.KeysForVaultsSuccess,
        personalKeyData: PersonalVaultKeyData
    ): VaultKeysValidationResult {
        val data = loadResult.encryptionKeyData
        // Having no vault keys at all is not an error: the personal key alone is used without
        // relogin.
        if (data.isEmpty()) {
            return VaultKeysValidationResult.noReloginWithPersonalKey(personalKeyData)
        }

        // A null here means at least one key failed its check, so no team keys are returned and
        // relogin is required.
        val vaultKeys = mapEncryptionKeys(data)
            ?: return VaultKeysValidationResult.reloginWithPersonalKey(personalKeyData)

        return VaultKeysValidationResult.noReloginWithTeamKeys(personalKeyData, vaultKeys)
    }

    private suspend fun fetchVaults(): VaultDataLoader.LoadResult {
        return vaultsApiInteractor.loadKeysForVaults()
    }

    private fun mapEncryptionKeys(keys: List<EncryptionKeyApiModel>): List<VaultKeyData>? {
        val preferences = termiusStorage.preferences
        // One editor is shared by every key, so each per-key flag write goes to the same
        // preferences store and is applied right away.
        val editor = preferences.edit()
        val personalKey = termiusStorage.getPrivateKey()

        // The return inside run is a non-local return from mapEncryptionKeys, allowed because map
        // is inline: the first key that fails ends the loop and makes the whole list null, so a
        // partial list is never returned. For example, with three keys where the second fails, the
        // third is never checked.
        return keys.map { keyApiModel ->
            val rawKey = decryptEncryptedKey(personalKey, editor, keyApiModel.toEncryptedKey())
                ?: run {
                    editor.putBoolean("key_account_has_team_key", false).apply()
                    return null
                }

            // The member public key is stored decoded with default Base64 flags, next to the key
            // bytes returned by the check.
            VaultKeyData(
                keyApiModel.originalKey,
                rawKey,
                keyApiModel.isDefault,
                keyApiModel.role,
                Base64.decode(keyApiModel.encryptedWith.publicKey, 0)
            )
        }
    }

    private fun EncryptionKeyApiModel.toEncryptedKey(): EncryptedEncryptionKey {
        return EncryptedEncryptionKey(
            originalKey = this.originalKey,
            encryptedKey = this.encryptedKey,
            encryptedWith = this.encryptedWith
        )
    }

    private suspend fun fetchPersonalKey(sri: SyncRestInterface): PersonalVaultKeyData? {
        val keysResponse = withContext(networkDispatcher) {
            sri.fetchMyEncryptedKeySet()
        }

        return if (isKeySetValid(keysResponse)) {
            val keySet = keysResponse.body()
                ?: return null
            // Any exception from validating the public key is treated like a missing key, so the
            // caller sees null.
            try {
                keyValidationRepository.validateTeamOwnerKey(keySet.publicKey)
            } catch (e: Exception) {
                null
            }
        } else null
    }

    /**
     * Valid means a successful response whose body has a non-empty publicKey. For example, a 200
     * with an empty publicKey is invalid but logs nothing, while a 404 is invalid and logged.
     */
    private fun isKeySetValid(keySetResponse: Response<EncryptedPersonalKeySet>): Boolean {
        val body = keySetResponse.body()
        if (!keySetResponse.isSuccessful) {
            logMissingKey(keySetResponse.code())
            return false
        }

        return body?.publicKey?.length?.let { it > 0 } ?: false
    }

    private fun logMissingKey(code: Int) {
        if (code == 404) {
            ExceptionLogger.log("Encryption key does not exist")
        }
    }

    /**
     * Clears both the stored sync-in-progress flag and the LiveData; postValue lets this run off
     * the main thread.
     */
    private fun resetSyncState() {
        sharedPreferences.edit().putBoolean("sync_in_progress", false).apply()
        syncInProgressLiveData.postValue(false)
    }

    private fun clearTeamKeyFlag(): ByteArray? {
        sharedPreferences.edit().putBoolean("key_account_has_team_key", false).apply()
        resetSyncState()
        return null
    }

    private fun decryptEncryptedKey(
        personalKey: ByteArray?,
        editor: SharedPreferences.Editor,
        encryptedKey: EncryptedEncryptionKey
    ): ByteArray? {
        val encryptedKeyData = TeamKeyManager.decodeBase64(encryptedKey.encryptedKey)
        // The storage's encryption mode picks the check: key-pair decryption, or building a member
        // crypto system from the encrypted bytes.
        return if (termiusStorage.usesKeyPairEncryption()) {
            decryptWithKeyPair(
                encryptedKeyData,
                encryptedKey.encryptedWith.publicKey,
                personalKey,
                editor
            )
        } else {
            verifyPersonalKey(
                encryptedKeyData,
                personalKey,
                encryptedKey.encryptedWith.publicKey,
                editor
            )
        }
    }

    private fun decryptWithKeyPair(
        encryptedKeyData: ByteArray,
        memberPublicKey: String,
        personalKey: ByteArray?,
        editor: SharedPreferences.Editor
    ): ByteArray? {
        val decodePublicKey = TeamKeyManager.decodeBase64(memberPublicKey)
        val cryptoSystem = cryptoSystemFromKeyPairFactory.create(
            decodePublicKey,
            personalKey
        )
        // Decryption only checks the key; the encrypted bytes are what is returned.
        val decryptedKey = cryptoSystem.decrypt(encryptedKeyData)
        // Success needs both status 0 and a non-null decryption. On either branch the crypto
        // system is closed and the team-key flag is written before returning.
        return if (cryptoSystem.status() == 0 && decryptedKey != null) {
            cryptoSystem.close()
            editor.putBoolean("key_account_has_team_key", true).apply()
            encryptedKeyData
        } else {
            cryptoSystem.close()
            editor.putBoolean("key_account_has_team_key", false).apply()
            null
        }
    }

    private fun verifyPersonalKey(
        encryptedKeyData: ByteArray,
        personalKey: ByteArray?,
        memberPublicKey: String,
        editor: SharedPreferences.Editor
    ): ByteArray? {
        val decodedPublicKey = TeamKeyManager.decodeBase64(memberPublicKey)
        val cryptoSystem = cryptoSystemForMemberFactory.create(
            decodedPublicKey,
            personalKey,
            encryptedKeyData
        )
        // Only the status after construction is checked and no decrypt call is made. A nonzero
        // status is treated as failure.
        return if (cryptoSystem.status() != 0) {
            cryptoSystem.close()
            editor.putBoolean("key_account_has_team_key", false).apply()
            null
        } else {
            cryptoSystem.close()
            editor.putBoolean("key_account_has_team_key", true).apply()
            encryptedKeyData
        }
    }

    /**
     * Blocking variant of [syncTeamKey].
     */
    fun syncTeamKeyBlocking(resetInterface: SyncRestInterface): VaultKeysValidationResult {
        // runBlocking blocks the calling thread until the whole flow ends, while the network call
        // still moves to networkDispatcher.
        return runBlocking { syncTeamKey(resetInterface) }
    }

    companion object
}
