/*
 * Fetches the user's encrypted key through EncryptedKeyFetcher, decrypts it with a crypto system
 * built from the locally stored derived key and IV, and reports the outcome through
 * TeamKeyCallback. teamId, version and masterPassword play no part in fetching or decrypting; they
 * are only handed back to the callback.
 */
package app.sync.api

import cryptosystem.CryptoSystem
import app.di.SecureStorageEditor
import app.teamkey.TeamKeyManager
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey

class TeamKeyResolver(
    private val encryptedEncryptionKeyRepository: EncryptedKeyFetcher,
    private val termiusKeyStorage: SecureStorageEditor,
    private val cryptoSystemFromKeyPairFactory: CryptoSystem.CryptoSystemFromKeyPairFactory,
    private val callback: TeamKeyCallback
) {

    /**
     * Receives exactly one call per resolveTeamKey run: either ready with the key data or
     * incorrect for the team.
     */
    interface TeamKeyCallback {
        fun onTeamKeyReady(
            key: ByteArray,
            teamId: Int,
            version: Int,
            masterPassword: String
        )
        fun onTeamKeyIncorrect(teamId: Int)
    }

    suspend fun resolveTeamKey(teamId: Int, version: Int, masterPassword: String) {
        val result = encryptedEncryptionKeyRepository.fetchEncryptedKey()

        // Failed, NetworkError and Error all end in onTeamKeyIncorrect, so callers cannot tell a
        // network problem from a bad key.
        when (result) {
            is EncryptedKeyFetcher.FetchKeyResult.Success ->
                deliverTeamKey(
                    key = result.encryptedEncryptionKey,
                    teamId = teamId,
                    version = version,
                    masterPassword = masterPassword,
                    callback = callback
                )
            else -> callback.onTeamKeyIncorrect(teamId = teamId)
        }
    }

    private fun deliverTeamKey(
        key: EncryptedEncryptionKey,
        teamId: Int,
        version: Int,
        masterPassword: String,
        callback: TeamKeyCallback
    ) {
        val userKeyAsByteArray = termiusKeyStorage.getDerivedKey()
        val iv = termiusKeyStorage.getIv()
        // The stored derived key and IV together form the key pair that the crypto system uses for
        // decryption.
        val userEncryptionV1KeyPair = KeyPair(userKeyAsByteArray, iv)
        val encryptedKey = TeamKeyManager.decodeBase64(key.encryptedKey)
        val cryptoSystem = cryptoSystemFromKeyPairFactory.create(userEncryptionV1KeyPair)
        val decryptedKey = cryptoSystem.decrypt(encryptedKey)
        // The status is read after decrypt, because decrypt alone can return a value even when the
        // operation reported an error.
        val decryptedKeyStatus = cryptoSystem.status()

        // A nonzero status or a null result both count as failure, and the crypto system is closed
        // before the callback on this path and on the success path.
        if (decryptedKeyStatus != 0 || decryptedKey == null) {
            cryptoSystem.close()
            callback.onTeamKeyIncorrect(teamId = teamId)
            return
        }
        cryptoSystem.close()
        callback.onTeamKeyReady(
            key = encryptedKey,
            teamId = teamId,
            version = version,
            masterPassword = masterPassword
        )
    }
}
