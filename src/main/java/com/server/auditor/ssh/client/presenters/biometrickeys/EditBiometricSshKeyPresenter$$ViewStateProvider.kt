/*
 * Provides the BiometricKeysViewState instance Moxy uses to buffer and replay this presenter's
 * view commands.
 */
package com.server.auditor.ssh.client.presenters.biometrickeys

import com.server.auditor.ssh.client.contracts.views.biometrickeys.BiometricKeysViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EditBiometricSshKeyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BiometricKeysViewState()
}
