/*
 * Models one team member's serialized public key, which may be absent, plus whether they have a
 * team key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class TeamMemberPublicKey(
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("has_team_key") val hasTeamKey: Boolean
)
