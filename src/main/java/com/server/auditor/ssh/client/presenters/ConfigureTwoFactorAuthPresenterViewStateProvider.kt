/*
 * Gives Moxy the view state for ConfigureTwoFactorAuthPresenter: each getViewState call returns a
 * new ConfigureTwoFactorAuthViewState.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.ConfigureTwoFactorAuthViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ConfigureTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ConfigureTwoFactorAuthViewState()
    }
}
