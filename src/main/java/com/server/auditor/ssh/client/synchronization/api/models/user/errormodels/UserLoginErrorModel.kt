package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's refusal of a credential change: whether the account's sign-in is blocked.
 */
@Serializable
data class UserLoginErrorModel(
    @SerialName("auth_blocked")
    val isAuthBlocked: Boolean = false
) {
    companion object {
        val serializer: KSerializer<UserLoginErrorModel> = serializer()
    }
}
