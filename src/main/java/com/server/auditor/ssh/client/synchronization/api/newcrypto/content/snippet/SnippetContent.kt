/*
 * Kotlinx-serializable snippet record; every field has a default, so absent keys decode to it, and
 * two fields use snake_case keys.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.snippet

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SnippetContent(
    val label: String = "",
    val script: String = "",
    @SerialName("auto_close") val autoClose: Boolean = true,
    val version: Int = 1,
    @SerialName("script_structure") val scriptStructure: String = ""
) {
    companion object {
        /**
         * Holds the generated serializer once so callers can pass it straight to encode or decode
         * calls.
         */
        val serializer: KSerializer<SnippetContent> = serializer()
    }
}
