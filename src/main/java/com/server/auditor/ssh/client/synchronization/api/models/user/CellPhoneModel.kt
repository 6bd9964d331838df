package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The phone number a two-factor code is sent to by Authy.
 */
@Serializable
data class CellPhoneModel(
    @SerialName("cellphone")
    val phoneNumber: String
)
