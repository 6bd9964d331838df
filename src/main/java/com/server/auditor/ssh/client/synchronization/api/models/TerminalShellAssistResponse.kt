/*
 * Carries the string decoded by kotlinx.serialization from a JSON response's result field.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TerminalShellAssistResponse(@SerialName("result") val result: String)
