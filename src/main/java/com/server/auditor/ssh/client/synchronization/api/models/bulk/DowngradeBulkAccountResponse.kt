package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The answer to ending a team trial: the account as it stands afterwards.
 */
@Serializable
data class DowngradeBulkAccountResponse(
    @SerialName("bulk_account") val bulkAccount: BulkAccountResponse? = null,
)
