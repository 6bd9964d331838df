package com.server.auditor.ssh.client.presenters.trials

import android.util.Patterns
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialCreateTeamView
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation
import moxy.MvpPresenter

/**
 * Checks the new team's name and the colleagues' e-mails (one or more, separated by commas, spaces or lines) and
 * hands them to the progress screen, which creates the team and sends the invitations.
 */
class EndOfTrialCreateTeamPresenter : MvpPresenter<EndOfTrialCreateTeamView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun onCreateTeamClick(teamName: String, emails: String) {
        val name = teamName.trim()
        val addresses = emails.split(',', ' ', '\n', ';').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        val invalidEmail = addresses.firstOrNull { !Patterns.EMAIL_ADDRESS.matcher(it).matches() }.orEmpty()
        viewState.showErrors(name.isEmpty(), invalidEmail)
        if (name.isEmpty() || invalidEmail.isNotEmpty()) return
        viewState.openProgress(name, addresses.map { TeamMemberInvitation(it) })
    }
}
