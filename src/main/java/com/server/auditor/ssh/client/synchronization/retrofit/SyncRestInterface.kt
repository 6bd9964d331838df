package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The sync server's endpoints; paths are relative to the server address set in the preferences.
 */
interface SyncRestInterface {

    @GET("encryption/my-key-set/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    @POST("encryption/my-key-set/")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<Unit>

    @GET("encryption/my-encryption-key/")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey>

    @POST("encryption/encryption-keys/")
    fun postNewEncryptedEncryptionKey(@Body encryptionKey: NewEncryptedEncryptionKey): Call<Unit>

    @GET("account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /**
     * The public keys of the devices of the team's members.
     */
    @GET("teams/public-keys/")
    suspend fun requestPublicKeys(): Response<TeamPublicKeysByDevices>
}
