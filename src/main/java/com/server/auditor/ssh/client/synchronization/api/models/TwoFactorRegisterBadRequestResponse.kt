/*
 * Decodes the JSON array under the key error into errors, or an empty list when the key is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class TwoFactorRegisterBadRequestResponse(
    @SerialName("error") val errors: List<String> = listOf()
)
