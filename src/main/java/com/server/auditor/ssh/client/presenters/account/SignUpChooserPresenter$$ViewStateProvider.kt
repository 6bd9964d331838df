package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.SignUpChooserViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands SignUpChooserPresenter sends to its view.
 */
class `SignUpChooserPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SignUpChooserViewState()
}
