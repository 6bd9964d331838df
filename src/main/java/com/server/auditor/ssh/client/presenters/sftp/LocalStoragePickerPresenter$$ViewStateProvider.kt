package com.server.auditor.ssh.client.presenters.sftp

import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that buffers commands sent to LocalStoragePickerView for this presenter.
 */
class `LocalStoragePickerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LocalStoragePickerViewState()
}
