package com.server.auditor.ssh.client.presenters.trials

import com.server.auditor.ssh.client.contracts.trials.EndOfTrialCreateTeamTrialProgressScreenViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands EndOfTrialCreateTeamTrialProgressScreenPresenter sends to its view.
 */
class `EndOfTrialCreateTeamTrialProgressScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EndOfTrialCreateTeamTrialProgressScreenViewState()
}
