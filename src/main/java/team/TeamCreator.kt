package team

import app.sync.api.CreateTeamRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import subscription.SubscriptionRepository

/**
 * Creates the account's team on a trial: the server call, then the team and trial stored for this device. The
 * callback hears the trial once both are done, or which of the two failed.
 */
class TeamCreator(
    private val createTeamRepository: CreateTeamRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val callback: Callback,
) {

    suspend fun createTeam(teamName: String, emails: List<String>) {
        when (val result = createTeamRepository.createTeam(teamName, emails)) {
            is CreateTeamRepository.CreateTeamResult.Success -> {
                if (subscriptionRepository.storeTeamTrial(result.createTeamResponse)) {
                    callback.onTrialResponse(result.createTeamResponse.trial)
                } else {
                    callback.onTrialUpdateFailed()
                }
            }
            else -> callback.onTeamCreateFailed()
        }
    }

    interface Callback {
        fun onTeamCreateFailed()
        fun onTrialResponse(trialResponse: TrialResponse?)
        fun onTrialUpdateFailed()
    }
}
