package com.server.auditor.ssh.client.presenters.trials

import com.server.auditor.ssh.client.contracts.trials.EndOfTrialTeamTrialStartedView
import moxy.MvpPresenter
import java.text.DateFormat
import java.util.Calendar

/**
 * Tells that the team trial started, with the day it runs until; the button and back close the flow.
 */
class EndOfTrialTeamTrialStartedScreenPresenter(
    private val grantedUntilDate: Calendar
) : MvpPresenter<EndOfTrialTeamTrialStartedView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onScreenShown()
        viewState.onTeamTrialStarted(DateFormat.getDateInstance(DateFormat.LONG).format(grantedUntilDate.time))
    }

    fun onActionButtonClicked() = viewState.closeScreen()

    fun onBackPressed() = viewState.closeScreen()
}
