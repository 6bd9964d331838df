package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.AccountStartContractViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to AccountStartContract for this presenter.
 */
class `AccountStartScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = AccountStartContractViewState()
}
