/*
 * Backs the service-unavailable error screen of the introductory offer flow. First attach
 * initializes the view, and every action runs in presenterScope, which is tied to the presenter's
 * lifetime.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.RetryFlowStateView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.history.IntroductoryOfferPrefs

class IntroductoryOfferServiceUnavailablePresenter : MvpPresenter<RetryFlowStateView>() {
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
            // The flag is switched off before closeFlow runs, so it already holds false when the
            // view closes the flow.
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
