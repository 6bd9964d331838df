/*
 * Holds one team invite's email address for kotlinx.serialization encoding.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName

/**
 * The serial name pins the key to "email" even if the property is renamed.
 */
@kotlinx.serialization.Serializable
data class TeamMemberInvite(@SerialName("email") val email: String)
