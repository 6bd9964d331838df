package com.server.auditor.ssh.client.contracts.trials

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView
import java.util.Calendar

/**
 * The progress screen of creating a team trial: the progress runs while the team is created, its key stored and
 * the colleagues invited; then the trial's end date, or the oops screen.
 */
interface EndOfTrialCreateTeamTrialProgressScreenContract : MvpView {
    fun startProcessing()
    fun completeProgress()
    fun showTrialStarted(grantedUntilCalendar: Calendar)
    fun showOopsScreen()
    fun closeScreen()
}

class EndOfTrialCreateTeamTrialProgressScreenViewState :
    CommandViewState<EndOfTrialCreateTeamTrialProgressScreenContract>(), EndOfTrialCreateTeamTrialProgressScreenContract {
    override fun startProcessing() = state("startProcessing") { it.startProcessing() }
    override fun completeProgress() = once("completeProgress") { it.completeProgress() }
    override fun showTrialStarted(grantedUntilCalendar: Calendar) = once("showTrialStarted") { it.showTrialStarted(grantedUntilCalendar) }
    override fun showOopsScreen() = once("showOopsScreen") { it.showOopsScreen() }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
