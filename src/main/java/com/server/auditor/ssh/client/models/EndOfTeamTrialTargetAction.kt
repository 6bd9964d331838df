package com.server.auditor.ssh.client.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the owner chose when the team trial ended: go down to a personal plan, or buy Pro.
 */
sealed class EndOfTeamTrialTargetAction : Parcelable {
    @Parcelize
    data object DowngradeToProPlan : EndOfTeamTrialTargetAction()

    @Parcelize
    data object DowngradeToStarterPlan : EndOfTeamTrialTargetAction()

    @Parcelize
    data class BuyProMonthlyPlan(val productId: String) : EndOfTeamTrialTargetAction()

    @Parcelize
    data class BuyProYearlyPlan(val productId: String) : EndOfTeamTrialTargetAction()
}
