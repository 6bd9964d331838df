package subscription

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Keeps the account's plan as the server gave it, where TermiusStorage and UserTypeProvider read it.
 */
class SubscriptionRepository(
    private val dispatcher: CoroutineDispatcher,
    private val storage: TermiusStorage,
) {

    /**
     * Stores the team of a created team trial: the account is in a team, owns it when the server says so, and its
     * plan is the team's trial while the trial is active. False when the answer carries no team.
     */
    suspend fun storeTeamTrial(response: CreateATeamResponse): Boolean = withContext(dispatcher) {
        val team = response.team ?: return@withContext false
        val isTrial = response.trial?.active == true
        // The name first: the drawer's header reads it when the user type changes.
        storage.keyValueStorage.put(TEAM_NAME, team.name.orEmpty().toByteArray(Charsets.UTF_8))
        storage.insensitiveKeyValueRepository.edit()
            .putBoolean(HAS_TEAM, true)
            .putBoolean(IS_TEAM_OWNER, team.isOwner)
            .putBoolean(TEAM_TRIAL, isTrial)
            .apply {
                if (isTrial) putString(USER_TYPE, TRIAL_USER_TYPE)
            }
            .apply()
        true
    }

    private companion object {
        const val HAS_TEAM = "key_account_has_team"
        const val IS_TEAM_OWNER = "key_is_team_owner"
        const val TEAM_TRIAL = "team_trial"
        const val TEAM_NAME = "team_name"
        const val USER_TYPE = "key_account_user_type"
        const val TRIAL_USER_TYPE = "Trial"
    }
}
