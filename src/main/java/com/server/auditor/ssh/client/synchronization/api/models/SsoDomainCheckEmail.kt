/*
 * Carries a single boolean, serialized under the key has_enterprise_sso by kotlinx.serialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SsoDomainCheckEmail(
    @SerialName("has_enterprise_sso")
    val hasEnterpriseSSO: Boolean
)
