package com.server.auditor.ssh.client.synchronization.api.models.history

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.Meta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of the account's connection history, newest first; meta.next is null on the last page.
 */
@Serializable
data class HistoryPageResponse(
    @SerialName("meta") val pageModel: Meta,
    @SerialName("objects") val objects: List<HistoryRemote>,
)
