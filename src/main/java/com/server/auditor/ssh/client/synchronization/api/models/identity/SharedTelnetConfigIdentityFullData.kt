/*
 * Serializable record linking a telnet config to an identity by resource ids, carrying sync
 * metadata plus a sharing flag and encryption marker exposed through the sharing interfaces.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.Shareable
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharedTelnetConfigIdentityFullData(
    @SerialName("id") private val id: Int = 0,
    @SerialName("updated_at") var updatedAt: String,
    @SerialName("telnet_config") var telnetConfigId: WithRecourseId,
    @SerialName("identity") var identityId: WithRecourseId,
    @SerialName("local_id") var localId: Long? = null,
    @SerialName("is_shared") var isShared: Boolean = true,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : CryptoErrorInterface, Shareable {
    override fun getId(): Int = id

    override fun getShared() = isShared
    /**
     * Clears both sharing fields together, so getShared then returns false and encryptedWith is
     * null.
     */
    override fun resetSharingBeforeSync() {
        isShared = false
        encryptedWith = null
    }
}
