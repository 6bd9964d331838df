package com.server.auditor.ssh.client.presenters.snippets

import com.server.auditor.ssh.client.contracts.snippets.SnippetVariableSetupViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to the variables screen.
 */
class `SnippetVariableSetupPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SnippetVariableSetupViewState()
}
