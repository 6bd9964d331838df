package requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Invites the e-mail to the account's team with the role.
 */
@Serializable
data class InviteRequestBody(
    @SerialName("email")
    val email: String,
    @SerialName("role")
    val role: String,
)
