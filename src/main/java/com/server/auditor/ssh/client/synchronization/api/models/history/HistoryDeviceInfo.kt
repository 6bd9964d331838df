/*
 * Serializable wrapper holding one integer device id under the JSON key "id".
 */
package com.server.auditor.ssh.client.synchronization.api.models.history

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryDeviceInfo(@SerialName("id") val id: Int)
