package com.server.auditor.ssh.client.synchronization.api.models.ssh.config

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * SSH settings; the environment variables are encrypted.
 * References are the other item's id on the server, or "<set>/<local id>" for an item posted in the
 * same bulk.
 */
@Serializable
data class SshConfigBulkV3(
    @SerialName("port") val port: Int? = null,
    @SerialName("identity") val identityId: JsonPrimitive? = null,
    @SerialName("charset") val charset: String? = null,
    @SerialName("color_scheme") val colorScheme: String? = null,
    @SerialName("use_mosh") val useMosh: Boolean = false,
    @SerialName("mosh_server_command") val moshServerCommand: String? = null,
    @field:Encrypted @JvmField @SerialName("environment_variables") var envVariables: String? = null,
    @SerialName("startup_snippet") val startupSnippetId: JsonPrimitive? = null,
    @SerialName("use_agent_forwarding") val useAgentForwarding: Boolean = false,
    @SerialName("proxycommand") val proxyId: JsonPrimitive? = null,
    @SerialName("host_chain") val hostChainId: JsonPrimitive? = null,
    @SerialName("local_id") override val localId: Long? = null,
    @SerialName("id") override val remoteId: Long = 0,
    @SerialName("updated_at") override var updatedAt: String? = CommonBulkShareable.defaultUpdatedAt,
    @SerialName("encrypted_with") override var encryptedWith: Long? = null,
) : SshConfigBulk()
