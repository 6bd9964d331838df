package team.member

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse

/**
 * After a sign-in whose account is in no team, forgets the team state a previous session left: the team
 * markers and the team name.
 */
class ClearSharedEntitiesOfExTeamMemberInteractor(private val termiusStorage: TermiusStorage) {

    fun clear(bulkAccountResponse: BulkAccountResponse) {
        if (bulkAccountResponse.team != null) return
        termiusStorage.insensitiveKeyValueRepository.edit()
            .remove("key_account_has_team")
            .remove("key_is_team_owner")
            .apply()
        termiusStorage.keyValueStorage.put("team_name", ByteArray(0))
    }
}
