/*
 * Supplies the view state for TeamTrialOwnerAwaitingDowngradeOopsPresenter, creating a new
 * instance on each call.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.TeamTrialOwnerAwaitingDowngradeOopsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TeamTrialOwnerAwaitingDowngradeOopsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return TeamTrialOwnerAwaitingDowngradeOopsViewState()
    }
}
