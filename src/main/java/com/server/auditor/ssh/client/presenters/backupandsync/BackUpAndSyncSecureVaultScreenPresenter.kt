/*
 * Drives the secure vault step through a Moxy NamedActionsView. The view is set up once on first
 * attach, and startSyncSetup only closes it.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import analytics.Analytics
import com.server.auditor.ssh.client.contracts.NamedActionsView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class BackUpAndSyncSecureVaultScreenPresenter : MvpPresenter<NamedActionsView>() {

    private val backUpInteractor = Analytics.getInstance()

    fun startSyncSetup() {
        presenterScope.launch {
            viewState.close()
        }
    }

    fun finishVaultSetup() {
        presenterScope.launch {
            // Runs before refreshContent in the same coroutine, so completion is recorded before
            // the view reloads.
            backUpInteractor.completeVaultSetup()
            viewState.refreshContent()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }
}
