/*
 * Sends team invites and keeps a newest-first list of RoleInvite entries that is shared with the
 * UI through a callback. sendInvite first inserts a pending entry and reports the list, then
 * awaits the API. Afterwards it changes that same entry's state and message and reports the whole
 * list again through onInviteSent or onInviteFailed. State 0 goes with the sending label, 2 with
 * the sent label, and 1 with the could-not-send labels.
 */
package app.account

import app.sync.api.InviteSender
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import org.json.JSONException
import org.json.JSONObject
import teaminvites.RoleInvite
import java.util.UUID

class TeamInviteSender(
    private val inviteTeamMemberApiRepository: InviteSender,
    private val callback: InviteCallback,
) {
    /**
     * This same list instance lives across calls and is never cleared here, so it grows by one
     * with each invite. Callbacks receive this live list, so later edits show up in anything that
     * keeps it.
     */
    private val invitedMembers = ArrayList<RoleInvite>()

    // Returns the first entry of the email field in the error body, or an empty string.
    private fun parseInvitedEmail(jsonString: String): String {
        // The JSON field name comes from a string resource, so the lookup follows that resource's
        // value.
        val emailKey = TermiusApplication.getAppContext().getString(R.string.team_trial_via_sharing_json_field_email)
        // A body that cannot be parsed gives the same empty result as a missing field, so the
        // caller falls back to the generic message.
        try {
            val jsonObject = JSONObject(jsonString)
            if (jsonObject.has(emailKey)) {
                val jsonArray = jsonObject.getJSONArray(emailKey)
                return if (jsonArray.length() == 0) {
                    ""
                } else {
                    jsonArray.getString(0)
                }
            }
        } catch (e: JSONException) {
            return ""
        }
        return ""
    }

    suspend fun sendInvite(email: String, role: String) {
        // The id is taken from the high 64 bits of a random UUID, which makes collisions between
        // entries unlikely but not impossible.
        val invite = RoleInvite(
            UUID.randomUUID().mostSignificantBits,
            state = 0,
            email,
            message = TermiusApplication.getAppContext().getString(R.string.role_sending_invite_label, role),
        )
        // Inserting at index 0 keeps the newest invite first. Notifying before the network call
        // lets the UI show the pending entry while the request runs.
        invitedMembers.add(0, invite)
        callback.onInviteListChanged(invitedMembers)
        val result = inviteTeamMemberApiRepository.sendInvite(email, role)
        when (result) {
            is InviteSender.InviteResult.Success -> {
                invite.state = 2
                invite.message = TermiusApplication.getAppContext().getString(R.string.role_and_invite_sent, role)
                callback.onInviteSent(invitedMembers)
            }
            is InviteSender.InviteResult.Error -> {
                invite.state = 1
                invite.message = TermiusApplication.getAppContext().getString(R.string.role_could_not_send_invite, role)
                callback.onInviteFailed(invitedMembers)
            }
            is InviteSender.InviteResult.Failed -> {
                invite.state = 1
                val invitedEmail = parseInvitedEmail(result.error)
                val hasValue = invitedEmail.isNotEmpty() && !invitedEmail.isBlank()
                invite.message = if (hasValue) {
                    TermiusApplication.getAppContext().getString(R.string.role_backend_could_not_send_invite, role, invitedEmail)
                } else {
                    TermiusApplication.getAppContext().getString(R.string.role_could_not_send_invite, role)
                }
                callback.onInviteFailed(invitedMembers)
            }
            // NetworkError is matched as a single object rather than with is, and it is handled
            // the same way as Error.
            InviteSender.InviteResult.NetworkError -> {
                invite.state = 1
                invite.message = TermiusApplication.getAppContext().getString(R.string.role_could_not_send_invite, role)
                callback.onInviteFailed(invitedMembers)
            }
        }
    }

    interface InviteCallback {
        fun onInviteListChanged(invites: List<RoleInvite>)
        fun onInviteSent(invites: List<RoleInvite>)
        fun onInviteFailed(invites: List<RoleInvite>)
    }
}
