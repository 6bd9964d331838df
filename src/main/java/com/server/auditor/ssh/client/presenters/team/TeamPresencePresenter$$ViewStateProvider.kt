package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.team.TeamPresenceViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands TeamPresencePresenter sends to its view.
 */
class `TeamPresencePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamPresenceViewState()
}
