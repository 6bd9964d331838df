package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.MvpView

/**
 * The screen that tells the owner which plan the account is on once the team has ended.
 */
interface TeamSuccessfullyDeactivatedView : MvpView {
    fun showTargetAction(action: EndOfTeamTrialTargetAction)
    fun onTrialEnded()
    fun closeScreen() = onTrialEnded()
}
