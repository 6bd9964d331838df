/*
 * Declares the create-team view and its view state, which forwards initView and showErrors through
 * state() and openProgress through once(), both from CommandViewState.
 */
package com.server.auditor.ssh.client.contracts.trials

import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation
import moxy.MvpView

/**
 * The screen that names the new team and lists the colleagues' e-mails to invite.
 */
interface EndOfTrialCreateTeamView : MvpView {
    fun initView()
    /**
     * invalidEmail is non-null, so a call with no invalid e-mail still has to pass a string.
     */
    fun showErrors(teamNameError: Boolean, invalidEmail: String)
    fun openProgress(teamName: String, invites: List<TeamMemberInvitation>)
}

class EndOfTrialCreateTeamViewState : CommandViewState<EndOfTrialCreateTeamView>(), EndOfTrialCreateTeamView {
    override fun initView() = state("initView") { it.initView() }
    override fun showErrors(teamNameError: Boolean, invalidEmail: String) =
        state("showErrors") { it.showErrors(teamNameError, invalidEmail) }
    /**
     * The team name and the invitations travel in one call to the progress step.
     */
    override fun openProgress(teamName: String, invites: List<TeamMemberInvitation>) =
        once("openProgress") { it.openProgress(teamName, invites) }
}
