package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ColorSchemeManagerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Hands Moxy the view state that replays commands to the colour scheme screen.
 */
class `ColorSchemeManagerScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ColorSchemeManagerViewState()
}
