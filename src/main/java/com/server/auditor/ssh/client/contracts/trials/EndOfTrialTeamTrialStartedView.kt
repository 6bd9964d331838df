/*
 * Declares the team-trial-started screen's calls, and a view state that implements each one by
 * handing it, labelled with its method name, to a CommandViewState helper.
 */
package com.server.auditor.ssh.client.contracts.trials

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import moxy.MvpView

/**
 * The screen telling that the team trial started and until when it runs.
 */
interface EndOfTrialTeamTrialStartedView : MvpView {
    fun onScreenShown()
    fun onTeamTrialStarted(grantedUntil: String)
    fun closeScreen()
}

class EndOfTrialTeamTrialStartedViewState : CommandViewState<EndOfTrialTeamTrialStartedView>(), EndOfTrialTeamTrialStartedView {
    override fun onScreenShown() = once("onScreenShown") { it.onScreenShown() }
    /**
     * Unlike the other two calls, this one goes through state rather than once, and it carries
     * grantedUntil unchanged.
     */
    override fun onTeamTrialStarted(grantedUntil: String) = state("onTeamTrialStarted") { it.onTeamTrialStarted(grantedUntil) }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
