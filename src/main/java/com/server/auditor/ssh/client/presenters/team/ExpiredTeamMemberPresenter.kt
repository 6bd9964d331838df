/*
 * Drives a team member screen from values read once at construction, when the stored email and
 * team name bytes are decoded as UTF-8 text. On first attach, the email goes to the view through
 * showError and an analytics event is reported. Every other non-empty method launches a coroutine
 * in presenterScope that makes one view call.
 */
package com.server.auditor.ssh.client.presenters.team

import analytics.Analytics
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.TextInputView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Presenter of the expired team screen shown to team members.
 */
class ExpiredTeamMemberPresenter : MvpPresenter<TextInputView>() {

    private val analytics: Analytics = Analytics.getInstance()
    private val session: TermiusStorage = TermiusStorage.getInstance()
    /**
     * A missing value falls back to an empty byte array, so the field is an empty string and never
     * null.
     */
    private val userName = String(session.getEmailBytes() ?: byteArrayOf())
    private val teamName = String(session.getTeamNameBytes() ?: byteArrayOf())

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showError(userName)
        analytics.reportExpiredTeamMemberScreenShown()
    }

    fun showUnavailable() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    fun setProgressVisible(show: Boolean) {
        presenterScope.launch {
            // A false argument launches a coroutine that does nothing.
            if (show)
                viewState.closeFlow()
        }
    }

    fun hideDialog() {
        presenterScope.launch {
            viewState.hideLoading()
        }
    }

    @Suppress("unused")
    fun showTeamName() {
        presenterScope.launch {
            viewState.showMessage(teamName)
        }
    }

    fun showProgress() {
        presenterScope.launch {
            viewState.closeFlow()
        }
    }

    @Suppress("EmptyMethod")
    fun onRetryClick() {
    }

    @Suppress("EmptyMethod")
    fun onCancelClick() {
    }
}
