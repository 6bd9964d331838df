package com.server.auditor.ssh.client.help

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers the commands ProductBoardWebViewPresenter sends to its view.
 */
class `ProductBoardWebViewPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ProductBoardViewState()
}
