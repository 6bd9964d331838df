/*
 * Gives Moxy the view state object for EnterPhoneNumberTwoFactorAuthPresenter, which receives the
 * presenter's viewState calls.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy resolves this provider by its class name
class `EnterPhoneNumberTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Builds a new view state object on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return EnterPhoneNumberTwoFactorAuthViewState()
    }
}
