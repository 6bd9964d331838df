/*
 * Backs an error screen in the introductory offer flow. On first attach it has the view set itself
 * up. Each user action runs in presenterScope, so it is cancelled when the presenter is destroyed.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.RetryFlowView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.history.IntroductoryOfferPrefs

class IntroductoryOfferNetworkErrorPresenter : MvpPresenter<RetryFlowView>() {
    private val termiusStorage = TermiusStorage.getInstance()
    private val interactor = IntroductoryOfferPrefs(termiusStorage)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initView()
    }

    fun onContinue() {
    }

    fun dismissError() {
        presenterScope.launch {
            // The stored flag is cleared before the view is told to close, so it is already false
            // by the time the flow ends.
            interactor.isIntroductoryOfferFlowNeeded = false
            viewState.closeFlow()
        }
    }

    fun showSupport() {
        presenterScope.launch {
            viewState.retryLastRequest()
        }
    }
}
