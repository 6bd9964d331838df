/*
 * Wraps a list of team member public keys under the serialized "objects" field.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class TeamMemberPublicKeyCollection(
    @SerialName("objects") val objects: List<TeamMemberPublicKey>
)
