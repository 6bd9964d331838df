package com.server.auditor.ssh.client.synchronization.api.models.history

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What one connection history entry holds once decrypted: the connection's title, address and credentials
 * of its protocol, with the payload's version ("version_code", 1). It travels encrypted as the command of
 * a history entry; the time travels beside it as the entry's timestamp.
 */
@Serializable
data class HistoryApiModel(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("title") val title: String? = null,
    @SerialName("host") val host: String? = null,
    @SerialName("port") val port: Int? = null,
    @SerialName("user_name") val userName: String? = null,
    @SerialName("password") val password: String? = null,
    @SerialName("connection_type") val connectionType: String? = null,
    @SerialName("use_mosh") val useMosh: Boolean = false,
    @SerialName("mosh_server_command") val moshServerCommand: String? = null,
    @SerialName("environment_variables") val environmentVariables: String? = null,
    @SerialName("local_path") val localPath: String? = null,
) {
    constructor(model: LastConnectionDbModel) : this(
        VERSION_CODE,
        model.title,
        model.host,
        model.port,
        model.userName,
        model.password,
        model.connectionType,
        model.isUseMosh,
        model.moshServerCommand,
        model.environmentVariables,
        model.localPath,
    )

    companion object {
        const val VERSION_CODE = 1
    }
}
