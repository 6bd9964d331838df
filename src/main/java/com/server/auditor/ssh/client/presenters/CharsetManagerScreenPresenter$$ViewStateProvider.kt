/*
 * Gives Moxy a new CharsetManagerViewState as the view state for CharsetManagerScreenPresenter.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CharsetManagerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `CharsetManagerScreenPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> =
        CharsetManagerViewState()
}
