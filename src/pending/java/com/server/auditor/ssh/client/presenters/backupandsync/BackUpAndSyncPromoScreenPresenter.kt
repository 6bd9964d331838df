package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.SecureSyncFlowView
import fk.Analytics
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.di.ServiceLocator

class BackUpAndSyncPromoScreenPresenter : MvpPresenter<SecureSyncFlowView>() {
    private val syncRepository: Analytics = Analytics.create()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The hosts sync runs in its own coroutine, so initView does not wait for it to finish.
        presenterScope.launch {
            ServiceLocator.hostsRepository.sync()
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
            // Confirms through Analytics before navigating to the setup screen, inside the same
            // coroutine.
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
