package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.R

private const val TRIALS = "com.server.auditor.ssh.client.fragments.trials"

/**
 * The destinations of EndOfTrialActivity that create a team trial: the team's name and colleagues, the progress
 * of creating it and inviting them, then the trial's start with its end date, or the oops screen that can retry.
 */
internal val END_OF_TRIAL_TEAM_TRIAL_SCREENS = listOf(
    FlowScreen(
        R.id.endOfTrialCreateTeamScreen,
        "$TRIALS.EndOfTrialCreateTeamScreen",
        mapOf(R.id.action_endOfTrialCreateTeamScreen_to_endOfTrialCreateTeamTrialProgressScreen to R.id.endOfTrialCreateTeamTrialProgressScreen)
    ),
    FlowScreen(
        R.id.endOfTrialCreateTeamTrialProgressScreen,
        "$TRIALS.EndOfTrialCreateTeamTrialProgressScreen",
        mapOf(
            R.id.action_endOfTrialCreateTeamTrialProgressScreen_to_endOfTrialTeamTrialStartedScreen to R.id.endOfTrialTeamTrialStartedScreen,
            R.id.action_endOfTrialCreateTeamTrialProgressScreen_to_endOfTrialOopsScreen to R.id.endOfTrialOopsScreen
        )
    ),
    FlowScreen(R.id.endOfTrialTeamTrialStartedScreen, "$TRIALS.EndOfTrialTeamTrialStartedScreen"),
    FlowScreen(R.id.endOfTrialOopsScreen, "$TRIALS.EndOfTrialOopsScreen")
)
