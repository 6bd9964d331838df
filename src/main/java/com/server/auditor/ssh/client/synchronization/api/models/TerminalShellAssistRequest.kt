/*
 * Serializable request body pairing a prompt string with an optional meta object under fixed JSON
 * keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because meta defaults to null, input without a meta key still decodes.
 */
@Serializable
data class TerminalShellAssistRequest(
    @SerialName("prompt") val prompt: String,
    @SerialName("meta") val meta: TerminalShellAssistMeta? = null
)
