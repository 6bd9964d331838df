package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.Serializable

/**
 * The signed-in account's API key: the username, the session token and the salts its keys derive from.
 */
@Serializable
data class ApiKey(
    val username: String?,
    val token: String?,
    var salt: String?,
    var hmacSalt: String?,
)
