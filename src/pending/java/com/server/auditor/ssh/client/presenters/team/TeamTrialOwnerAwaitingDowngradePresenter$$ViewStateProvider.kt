/*
 * Supplies a SimpleViewState as the view state for TeamTrialOwnerAwaitingDowngradePresenter, so
 * its view commands go through that state.
 */
package com.server.auditor.ssh.client.presenters.team

import com.server.auditor.ssh.client.contracts.SimpleViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TeamTrialOwnerAwaitingDowngradePresenter$$ViewStateProvider`: ViewStateProvider() {
   override fun getViewState(): MvpViewState<out MvpView> = SimpleViewState()
}
