/*
 * Presenter for a backup and sync promo flow that drives a SecureSyncFlowView. On first attach it
 * starts a full sync in the background. The other methods navigate to the vault or sync setup
 * screens or finish the flow, and confirmPromo records an analytics event first.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SecureSyncFlowView
import analytics.Analytics
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.di.DependencyContainer

class BackUpAndSyncPromoScreenPresenter : MvpPresenter<SecureSyncFlowView>() {
    private val syncRepository: Analytics = Analytics.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The full sync runs in its own coroutine, so initView below is called without waiting for
        // it to finish.
        presenterScope.launch {
            DependencyContainer.getInstance().syncServiceHelper.startFullSync()
        }
        viewState.initView()
    }

    fun showSyncPrompt() {
        presenterScope.launch {
            viewState.navigateToSecureVaultScreen()
        }
    }

    fun confirmPromo() {
        presenterScope.launch {
            // The confirm event is recorded before navigating to the setup screen.
            syncRepository.confirm()
            viewState.navigateToSecureSyncSetupScreen()
        }
    }

    fun showPromo() {
        presenterScope.launch {
            viewState.finishFlow()
        }
    }

}
