package com.server.auditor.ssh.client.synchronization.api.models

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * The signed-in account's API key: the username, the session token, the salts its keys derive from and,
 * when the server sent one, the account's personal key set.
 */
@Parcelize
@Serializable
data class ApiKey(
    var username: String?,
    val token: String?,
    var salt: String?,
    var hmacSalt: String?,
    val personalKeySet: EncryptedPersonalKeySet? = null,
) : Parcelable
