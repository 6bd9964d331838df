/*
 * Supplies the Moxy view state for the sent-invites presenter by returning a new
 * TeamPresenceViewState on each getViewState call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.TeamPresenceViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Initialization provider of team presence screen view state
 */
class `TeamPresenceInvitesSentPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamPresenceViewState()
}
