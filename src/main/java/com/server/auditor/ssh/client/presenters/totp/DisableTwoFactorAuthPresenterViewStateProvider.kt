/*
 * Gives Moxy a new DisableTwoFactorAuthViewState whenever one is requested; that object receives
 * the viewState commands of DisableTwoFactorAuthPresenter.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.DisableTwoFactorAuthViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DisableTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return DisableTwoFactorAuthViewState()
    }
}
