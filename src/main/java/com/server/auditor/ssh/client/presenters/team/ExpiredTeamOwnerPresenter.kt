/*
 * Drives a team owner screen. On first attach it calls showStart and reports analytics, and most
 * other methods make one view call inside presenterScope. onRequestExtensionClick asks for a trial
 * extension and turns each result kind into subtitle text.
 */
package com.server.auditor.ssh.client.presenters.team

import analytics.Analytics
import app.di.ServiceLocator
import app.sync.api.TeamTrialExtensionRepository
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.HostSelectionView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.text.DateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale

/**
 * Presenter of the expired team screen shown to the team owner.
 */
class ExpiredTeamOwnerPresenter : MvpPresenter<HostSelectionView>() {

    private val analytics = Analytics.getInstance()
    /**
     * The safe call leaves this null when no API key is stored, and showTitle then receives that
     * null.
     */
    private val username = TermiusStorage.getInstance().apiKey?.username

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showStart()
        analytics.reportExpiredTeamOwnerScreenShown()
    }

    fun showOwner() {
        presenterScope.launch {
            // The action is reported before the title is shown.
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
            // Progress is hidden only when show is true.
            if (show)
                viewState.hideProgress()
        }
    }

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

    /**
     * Asks for more trial time; the subtitle then tells the new end date, or why it was refused.
     */
    fun onRequestExtensionClick() {
        presenterScope.launch {
            // A new repository is built from the locator's primary sync client factory on every
            // click, and nothing is kept between requests.
            val result = TeamTrialExtensionRepository(ServiceLocator.instance.primarySyncClientFactory)
                .requestTrialExtension()
            // The application context lets the strings resolve without the view.
            val context = TermiusApplication.getAppContext()
            // For Success, Instant.parse accepts only an ISO-8601 UTC instant and throws on any
            // other text. The date is then formatted in long style with the English locale and the
            // JVM's default time zone.
            viewState.showSubtitle(
                when (result) {
                    is TeamTrialExtensionRepository.Result.Success -> context.getString(
                        R.string.team_trial_extended_until,
                        DateFormat.getDateInstance(DateFormat.LONG, Locale.ENGLISH)
                            .format(Date.from(Instant.parse(result.validUntil)))
                    )
                    // NotAllowed is a single object matched by equality. A Failed result shows its
                    // own message, and else covers any other Result.
                    TeamTrialExtensionRepository.Result.NotAllowed -> context.getString(R.string.team_trial_extension_refused)
                    is TeamTrialExtensionRepository.Result.Failed -> result.message
                    else -> context.getString(R.string.login_registration_unexpected_error)
                }
            )
        }
    }
}
