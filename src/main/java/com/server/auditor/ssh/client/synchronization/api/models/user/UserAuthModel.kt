package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A password sign-in over REST: the e-mail, the encoded password (Base64), the two-factor code or Firebase
 * token when there is one, and the device signing in.
 */
@Serializable
data class UserAuthModel(
    @SerialName("username")
    val login: String,
    @SerialName("password")
    val password: String,
    @SerialName("otp_token")
    val googleOtpToken: String? = null,
    @SerialName("firebase_token")
    val firebaseToken: String? = null,
    @SerialName("device")
    val device: DeviceModel,
)
