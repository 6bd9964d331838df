package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.teamtrial.TeamSuccessfullyDeactivatedViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name.
class `TeamSuccessfullyDeactivatedScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamSuccessfullyDeactivatedViewState()
}
