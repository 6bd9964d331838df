package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Where the asked-for command will run. */
@Serializable
data class TerminalShellAssistMeta(
    @SerialName("shell") val shell: String,
    @SerialName("os") val os: String,
    @SerialName("hostname") val hostname: String
)

/** A 400 answer: why the prompt was refused. */
@Serializable
data class TerminalShellAssistBadResponse(@SerialName("prompt") val promptErrors: List<String>? = null)
