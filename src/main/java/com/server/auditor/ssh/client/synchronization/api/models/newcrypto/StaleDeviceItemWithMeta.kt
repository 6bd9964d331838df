/*
 * Pairs one page of StaleDeviceObject entries with its Meta paging details; decoding requires both
 * the meta and objects keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StaleDeviceItemWithMeta(
    @SerialName("meta")
    var meta: Meta,
    @SerialName("objects")
    var objects: List<StaleDeviceObject>,
)
