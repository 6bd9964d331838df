package navigation

import android.os.Bundle
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation

/**
 * Arguments of the team trial's progress screen: the team's name (null for the default name), the colleagues to
 * invite, whether the team is still to be created and whether the trial's end date is shown at the end.
 */
data class EndOfTrialCreateTeamTrialProgressScreenArgs(
    val teamName: String?,
    val invites: Array<TeamMemberInvitation>,
    val shouldCreateTeam: Boolean,
    val showGrantedUntil: Boolean,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString(TEAM_NAME, teamName)
        putParcelableArray(INVITES, invites)
        putBoolean(SHOULD_CREATE_TEAM, shouldCreateTeam)
        putBoolean(SHOW_GRANTED_UNTIL, showGrantedUntil)
    }

    companion object {
        private const val TEAM_NAME = "teamName"
        private const val INVITES = "invites"
        private const val SHOULD_CREATE_TEAM = "shouldCreateTeam"
        private const val SHOW_GRANTED_UNTIL = "showGrantedUntil"

        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): EndOfTrialCreateTeamTrialProgressScreenArgs {
            bundle.classLoader = EndOfTrialCreateTeamTrialProgressScreenArgs::class.java.classLoader
            val invites = bundle.getParcelableArray(INVITES)?.map { it as TeamMemberInvitation }.orEmpty()
            return EndOfTrialCreateTeamTrialProgressScreenArgs(
                bundle.getString(TEAM_NAME),
                invites.toTypedArray(),
                bundle.getBoolean(SHOULD_CREATE_TEAM, true),
                bundle.getBoolean(SHOW_GRANTED_UNTIL, true)
            )
        }
    }
}
