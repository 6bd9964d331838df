/*
 * Provides the KeyDetailsViewState instance Moxy uses to buffer and replay this presenter's view
 * commands.
 */
package com.server.auditor.ssh.client.presenters.biometrickeys

import com.server.auditor.ssh.client.contracts.views.biometrickeys.KeyDetailsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `GenerateBiometricKeyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = KeyDetailsViewState()
}
