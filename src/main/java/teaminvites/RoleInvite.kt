package teaminvites

/**
 * An invitation as it is being sent: state 0 sending, 1 failed, 2 sent, with the message to show.
 */
data class RoleInvite(
    val id: Long,
    var state: Int,
    val email: String,
    var message: String,
)
