package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.R

private const val FRAGMENTS = "com.server.auditor.ssh.client.fragments"

/**
 * The destinations of EndOfTrialActivity that show the plans, the first of them: the plans screen, the processing
 * of a purchase, the restoring of one and the thanks for the plan. Processing and restoring go to the oops screen
 * of the team trial's destinations when they fail.
 */
internal val END_OF_TRIAL_PLANS_SCREENS = listOf(
    FlowScreen(
        R.id.endOfTrialScreen, "$FRAGMENTS.trials.EndOfTrialScreen", mapOf(
            R.id.action_endOfTrialScreen_to_processingPurchaseScreen to R.id.processingPurchaseScreen,
            R.id.action_endOfTrialScreen_to_restoringPurchaseScreen to R.id.restoringPurchaseScreen,
            R.id.action_endOfTrialScreen_to_endOfTrialCreateTeamScreen to R.id.endOfTrialCreateTeamScreen
        )
    ),
    FlowScreen(
        R.id.processingPurchaseScreen, "$FRAGMENTS.ProcessingPurchaseScreen", mapOf(
            R.id.action_to_thanksForPurchaseSubscriptionScreen to R.id.thanksForPurchaseSubscriptionScreen,
            R.id.action_to_endOfTrialOopsScreen to R.id.endOfTrialOopsScreen
        )
    ),
    FlowScreen(
        R.id.restoringPurchaseScreen, "$FRAGMENTS.RestoringPurchaseScreen", mapOf(
            R.id.action_to_thanksForPurchaseSubscriptionScreen to R.id.thanksForPurchaseSubscriptionScreen,
            R.id.action_to_endOfTrialOopsScreen to R.id.endOfTrialOopsScreen
        )
    ),
    FlowScreen(R.id.thanksForPurchaseSubscriptionScreen, "$FRAGMENTS.ThanksForPurchaseSubscriptionScreen"),
)
