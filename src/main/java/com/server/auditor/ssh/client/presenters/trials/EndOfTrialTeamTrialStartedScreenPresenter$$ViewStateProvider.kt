package com.server.auditor.ssh.client.presenters.trials

import com.server.auditor.ssh.client.contracts.trials.EndOfTrialTeamTrialStartedViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands EndOfTrialTeamTrialStartedScreenPresenter sends to its view.
 */
class `EndOfTrialTeamTrialStartedScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EndOfTrialTeamTrialStartedViewState()
}
