package app.sync.api

import app.teamkey.TeamKeyManager
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import cryptosystem.CryptoSystem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Grants a team member access to the team vault: the vault's key is encrypted for the member's key set public
 * key with this member's private key and posted as the member's copy. [teamId] names the member as
 * requestTeamMemberPublicKeyCollection takes it (the member's id), which is also the "encrypted_for" of the copy.
 */
class ConfirmAccessToTeamMemberRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val cryptoSystemFromKeyPairFactory: CryptoSystem.CryptoSystemFromKeyPairFactory = CryptoSystem.CryptoSystemFromKeyPairFactory()
) {

    sealed class ConfirmAccessResult {
        data object Success : ConfirmAccessResult()
        data object Failed : ConfirmAccessResult()
        data class Error(val exception: Exception) : ConfirmAccessResult()
    }

    @Suppress("UNUSED_PARAMETER")
    suspend fun confirmAccess(
        symmetricKey: ByteArray,
        keyPublicPart: ByteArray,
        keyPrivatePart: ByteArray,
        teamId: Int,
        login: String
    ): ConfirmAccessResult {
        val client = restApiClientFactory.createAuthenticatedRestApiClient() ?: return ConfirmAccessResult.Failed
        return try {
            val publicKey = withContext(networkDispatcher) {
                client.requestTeamMemberPublicKeyCollection(teamId).execute()
            }.body()?.objects?.firstNotNullOfOrNull { it.publicKey } ?: return ConfirmAccessResult.Failed
            val cryptoSystem = cryptoSystemFromKeyPairFactory.create(TeamKeyManager.decodeBase64(publicKey), keyPrivatePart)
            val encryptedKey = cryptoSystem.encrypt(symmetricKey)
            val status = cryptoSystem.status()
            cryptoSystem.close()
            if (status != 0 || encryptedKey == null) return ConfirmAccessResult.Failed
            val response = withContext(networkDispatcher) {
                client.postNewEncryptedEncryptionKey(
                    NewEncryptedEncryptionKey(teamId, TeamKeyManager.encodeBase64(encryptedKey))
                ).execute()
            }
            if (response.isSuccessful) ConfirmAccessResult.Success else ConfirmAccessResult.Failed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ConfirmAccessResult.Error(e)
        }
    }
}
