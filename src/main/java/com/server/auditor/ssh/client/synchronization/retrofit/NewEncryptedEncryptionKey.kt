/*
 * Holds one encrypted key and the user id it was encrypted for, for kotlinx serialization.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps these properties to the snake_case JSON keys encrypted_for and encrypted_key.
 */
@Serializable
data class NewEncryptedEncryptionKey(
    @SerialName("encrypted_for") val encryptedForUserId: Int,
    @SerialName("encrypted_key") val encryptedKey: String
)
