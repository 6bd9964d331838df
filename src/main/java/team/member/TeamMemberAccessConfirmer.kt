/*
 * Confirms a team member's access using the locally stored key pair and reports the outcome, keyed
 * by teamMemberId, through ConfirmAccessCallback. confirmAccess first needs a stored key pair with
 * both parts present. It then passes the keys, the symmetric key, the team id and the login to the
 * repository. A Failed or Error result and missing keys all lead to
 * onTeamMemberConfirmingAccessFailed.
 */
package team.member

import app.sync.api.ConfirmAccessToTeamMemberRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import logging.ExceptionLogger

class TeamMemberAccessConfirmer(
    private val confirmAccessToTeamMemberRepository: ConfirmAccessToTeamMemberRepository,
    private val termiusStorage: TermiusStorage,
    private val callback: ConfirmAccessCallback
) {

    interface ConfirmAccessCallback {
        fun onTeamMemberConfirmingAccessFailed(teamMemberId: Int)
        fun onTeamMemberConfirmingAccessSuccess(teamMemberId: Int)
    }

    suspend fun confirmAccess(teamMemberId: Int, teamId: Int, login: String, symmetricKey: ByteArray) {
        if (!termiusStorage.hasKeyPair()) {
            callback.onTeamMemberConfirmingAccessFailed(teamMemberId)
            return
        }

        // hasKeyPair alone is not relied on; each part is read and null-checked separately before
        // use.
        val keyPublicPart = termiusStorage.getKeyPublicPart()
        val keyPrivatePart = termiusStorage.getKeyPrivatePart()
        if (keyPublicPart == null || keyPrivatePart == null) {
            callback.onTeamMemberConfirmingAccessFailed(teamMemberId)
            return
        }

        val result = confirmAccessToTeamMemberRepository.confirmAccess(symmetricKey, keyPublicPart, keyPrivatePart, teamId, login)

        if (result == ConfirmAccessToTeamMemberRepository.ConfirmAccessResult.Success) {
            callback.onTeamMemberConfirmingAccessSuccess(teamMemberId)
        } else if (result == ConfirmAccessToTeamMemberRepository.ConfirmAccessResult.Failed) {
            callback.onTeamMemberConfirmingAccessFailed(teamMemberId)
        } else if (result is ConfirmAccessToTeamMemberRepository.ConfirmAccessResult.Error) {
            ExceptionLogger.e(result.exception)
            callback.onTeamMemberConfirmingAccessFailed(teamMemberId)
        }
    }
}
