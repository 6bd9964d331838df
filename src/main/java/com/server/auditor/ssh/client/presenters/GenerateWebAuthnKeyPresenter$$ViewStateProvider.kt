/*
 * Gives GenerateWebAuthnKeyPresenter a KeyEditViewState built with true, which buffers the
 * commands sent to its view.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.KeyEditViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `GenerateWebAuthnKeyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = KeyEditViewState(true)
}
