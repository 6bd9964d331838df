package com.server.auditor.ssh.client.synchronization.api.models.ssh.config

import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import crypto.Encrypted
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SSH settings as the server answers them.
 */
@Serializable
data class SshConfigFullData(
    @SerialName("id") val id: Long,
    @SerialName("local_id") val localId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("port") val port: Int? = null,
    @SerialName("identity") val identityId: WithRecourseId? = null,
    @SerialName("charset") val charset: String? = null,
    @SerialName("color_scheme") val colorScheme: String? = null,
    @SerialName("use_mosh") val useMosh: Boolean = false,
    @SerialName("mosh_server_command") val moshServerCommand: String? = null,
    @field:Encrypted @JvmField @SerialName("environment_variables") var envVariables: String? = null,
    @SerialName("startup_snippet") val startupSnippetId: WithRecourseId? = null,
    @SerialName("use_agent_forwarding") val useAgentForwarding: Boolean = false,
    @SerialName("proxycommand") val proxyId: WithRecourseId? = null,
    @SerialName("host_chain") val hostChainId: WithRecourseId? = null,
    @SerialName("encrypted_with") val encryptedWith: Long? = null,
)
