package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.TeamOwnerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name.
class `ExpiredTeamOwnerPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * A new view state per provider call holds the commands replayed to reattached views.
     */
    override fun getViewState(): MvpViewState<out MvpView> =
        TeamOwnerViewState()

}
