/*
 * Requests a team member's public keys from the repository and forwards the result to
 * PublicKeyRequestCallback. Every callback carries the caller's listenerId unchanged, and success
 * also passes teamMemberId. Error and Failed both lead to the same failure callback, but only
 * Error is logged. NetworkError has its own callback.
 */
package team.member

import app.sync.api.TeamMemberPublicKeyRepository
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey
import logging.ExceptionLogger

class TeamMemberPublicKeyRequester(
    private val requestTeamMemberPublicKeyRepository: TeamMemberPublicKeyRepository,
    private val callback: PublicKeyRequestCallback
) {

    interface PublicKeyRequestCallback {
        fun onRequestTeamMemberPublicKeyFailed(listenerId: Int)
        fun onRequestTeamMemberPublicKeyNetworkError(listenerId: Int)
        fun onRequestTeamMemberPublicKeySuccess(teamMemberId: Int, publicKeys: List<TeamMemberPublicKey>, listenerId: Int)
    }

    suspend fun requestPublicKeys(teamMemberId: Int, listenerId: Int) {
        val result = requestTeamMemberPublicKeyRepository.fetchTeamMemberPublicKeys(teamMemberId)

        // Success and Error are matched with is because they carry data; Failed and NetworkError
        // are compared by equality as single values.
        if (result is TeamMemberPublicKeyRepository.Result.Success) {
            // Only the objects list from the response is passed on; the rest of the response
            // object is dropped.
            val publicKeys = result.teamMemberPublicKey.objects
            callback.onRequestTeamMemberPublicKeySuccess(teamMemberId, publicKeys, listenerId)
        } else if (result is TeamMemberPublicKeyRepository.Result.Error) {
            ExceptionLogger.e(result.exception)
            callback.onRequestTeamMemberPublicKeyFailed(listenerId)
        } else if (result == TeamMemberPublicKeyRepository.Result.Failed) {
            callback.onRequestTeamMemberPublicKeyFailed(listenerId)
        } else if (result == TeamMemberPublicKeyRepository.Result.NetworkError) {
            callback.onRequestTeamMemberPublicKeyNetworkError(listenerId)
        }
    }
}
