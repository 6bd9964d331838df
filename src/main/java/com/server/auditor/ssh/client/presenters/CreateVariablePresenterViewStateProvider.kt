/*
 * Gives Moxy the view state for CreateVariablePresenter, returning a new VariableEditViewState on
 * each getViewState call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.VariableEditViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateVariablePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return VariableEditViewState()
    }
}
