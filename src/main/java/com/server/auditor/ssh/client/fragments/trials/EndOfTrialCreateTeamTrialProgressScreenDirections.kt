package com.server.auditor.ssh.client.fragments.trials

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import eg.EndOfTrialTeamTrialStartedScreenArgs
import java.util.Calendar

/**
 * Ways on from the team trial's progress screen: to the screen telling the trial started, or to the oops screen.
 */
object EndOfTrialCreateTeamTrialProgressScreenDirections {

    fun actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialCreateTeamTrialStartedScreen(
        grantedUntilCalendar: Calendar
    ): NavDirections = object : NavDirections {
        override val actionId = R.id.action_endOfTrialCreateTeamTrialProgressScreen_to_endOfTrialTeamTrialStartedScreen
        override val arguments = EndOfTrialTeamTrialStartedScreenArgs(grantedUntilCalendar).toBundle()
    }

    fun actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialOopsScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_endOfTrialCreateTeamTrialProgressScreen_to_endOfTrialOopsScreen)
}
