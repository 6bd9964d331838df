package com.server.auditor.ssh.client.synchronization.retrofit

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account's personal key set: the private key encrypted with the password, the personal encryption
 * key encrypted with the key pair, and the public key, each Base64-encoded.
 */
@Parcelize
@Serializable
data class EncryptedPersonalKeySet(
    @SerialName("encrypted_private_key")
    val encryptedPrivateKey: String,
    @SerialName("encrypted_personal_key")
    val encryptedPersonalKey: String,
    @SerialName("public_key")
    val publicKey: String
) : Parcelable
