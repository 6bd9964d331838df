package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The settings kept with the account: the terminal's colour scheme by its API name, and whether keys and
 * passwords are synced.
 */
@Serializable
data class AppSettings(
    @SerialName("color_scheme")
    val colorScheme: String,
    @SerialName("synchronize_key")
    val synchronizeKey: Boolean
)
