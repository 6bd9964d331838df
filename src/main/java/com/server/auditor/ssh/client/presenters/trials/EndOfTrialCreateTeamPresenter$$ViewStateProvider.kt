package com.server.auditor.ssh.client.presenters.trials

import com.server.auditor.ssh.client.contracts.trials.EndOfTrialCreateTeamViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands EndOfTrialCreateTeamPresenter sends to its view.
 */
class `EndOfTrialCreateTeamPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EndOfTrialCreateTeamViewState()
}
