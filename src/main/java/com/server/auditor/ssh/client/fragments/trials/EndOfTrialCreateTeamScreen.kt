/*
 * Collects a team name and a text of e-mails to invite, and passes both raw strings to
 * EndOfTrialCreateTeamPresenter when the create button is tapped. The presenter answers with
 * showErrors, which marks the name and names one invalid e-mail. Otherwise it answers with
 * openProgress, which navigates to the trial progress screen with the name and the invitations.
 * Listeners are set in initView, a view callback, so the buttons do nothing until it has run.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.binding.EndOfTrialCreateTeamBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialCreateTeamView
import com.server.auditor.ssh.client.models.teams.TeamMemberInvitation
import com.server.auditor.ssh.client.presenters.trials.EndOfTrialCreateTeamPresenter
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navigation.EndOfTrialCreateTeamTrialProgressScreenArgs

/**
 * The first screen of creating a team trial: the team's name and the colleagues to invite; it goes on to the
 * progress screen, which creates the team.
 */
class EndOfTrialCreateTeamScreen : MvpAppCompatFragment(), EndOfTrialCreateTeamView {

    private val presenter by moxyPresenter { EndOfTrialCreateTeamPresenter() }

    private var _binding: EndOfTrialCreateTeamBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EndOfTrialCreateTeamBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initView() {
        // Back finishes the whole activity instead of popping a destination.
        binding.backButton.setOnClickListener { requireActivity().finish() }
        binding.createButton.setOnClickListener {
            presenter.onCreateTeamClick(binding.teamNameInput.text.toString(), binding.emailsInput.text.toString())
        }
    }

    override fun showErrors(teamNameError: Boolean, invalidEmail: String) {
        binding.teamNameError.isVisible = teamNameError
        // The e-mail error text is always formatted but shown only when invalidEmail is non-empty;
        // an empty string hides it.
        binding.emailsError.text = getString(R.string.end_of_trial_create_team_email_error, invalidEmail)
        binding.emailsError.isVisible = invalidEmail.isNotEmpty()
    }

    override fun openProgress(teamName: String, invites: List<TeamMemberInvitation>) = repeatOnStarted(this) {
        // The invitations are copied into an array because the generated args class takes one.
        val args = EndOfTrialCreateTeamTrialProgressScreenArgs(teamName, invites.toTypedArray(), true, true)
        findNavController().navigate(
            R.id.action_endOfTrialCreateTeamScreen_to_endOfTrialCreateTeamTrialProgressScreen,
            args.toBundle()
        )
    }
}
