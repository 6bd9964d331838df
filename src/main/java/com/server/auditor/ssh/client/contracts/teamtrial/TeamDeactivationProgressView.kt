package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.MvpView

/**
 * The screen shown while the team's shared data is moved to the owner's personal vault.
 */
interface TeamDeactivationProgressView : MvpView {
    fun showLoading()
    fun showSuccess()
    fun showError()
    fun showDowngradeDialog(action: EndOfTeamTrialTargetAction)
}
