package com.server.auditor.ssh.client.presenters.team

import analytics.Analytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.HostSelectionView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Presenter of the expired team screen shown to the team owner.
 */
class ExpiredTeamOwnerPresenter : MvpPresenter<HostSelectionView>() {

    private val analytics = Analytics.getInstance()
    /**
     * Null when no API key is stored; that null is passed on to the title as is.
     */
    private val username = TermiusStorage.getInstance().apiKey?.username

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showStart()
        analytics.reportExpiredTeamOwnerScreenShown()
    }

    fun showOwner() {
        presenterScope.launch {
            // The action is reported before the title is shown, inside the presenter scope, so it
            // is cancelled with the presenter.
            analytics.reportExpiredTeamOwnerAction()
            viewState.showTitle(username)
        }
    }

    fun showOwnerUrl(url: String) {
        presenterScope.launch {
            viewState.showSubtitle(url)
        }
    }

    fun setProgressVisible(show: Boolean) {
        presenterScope.launch {
            // A false value does nothing; no command shows the progress.
            if (show)
                viewState.hideProgress()
        }
    }

    /**
     * No-op handler; the view may call it without any effect.
     */
    @Suppress("EmptyMethod")
    fun onRetryClick() {
    }

    @Suppress("EmptyMethod")
    fun onCancelClick() {
    }

    fun hideDialog() {
        presenterScope.launch {
            viewState.showRetry()
        }
    }

    fun closeScreen() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }
}
