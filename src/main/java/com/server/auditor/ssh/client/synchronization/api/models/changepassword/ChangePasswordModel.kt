package com.server.auditor.ssh.client.synchronization.api.models.changepassword

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The password change the server is asked for: the new SRP salt and the verifier made from the new password
 * (Base64), the salts the account's keys derive from with the new password, the synced items encrypted anew with
 * those keys, the security token that proves the current password, the personal key set with its private key
 * encrypted with the new password, and the two-factor code when the account has it on.
 */
@Serializable
data class ChangePasswordModel @JvmOverloads constructor(
    @SerialName("salt")
    val salt: String,
    @SerialName("verifier")
    val verifier: String,
    @SerialName("key_salt")
    val keySalt: String?,
    @SerialName("key_hmac_salt")
    val keyHmacSalt: String?,
    @SerialName("entities")
    val entities: List<EntityChangePasswordModel> = emptyList(),
    @SerialName("security_token")
    val securityToken: String? = null,
    @SerialName("personal_key_set")
    val personalKeySet: EncryptedPersonalKeySetRequest? = null,
    @SerialName("otp_token")
    val otpToken: String? = null,
)
