/*
 * Shows one status line while a TeamDeactivationProgressScreenPresenter handles the target action
 * taken from the navigation arguments. The presenter reports progress, failure or success through
 * the view callbacks. On success, the same action goes to the host ExpiredTeamActivity, which
 * carries the flow on.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamDeactivationProgressView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.navigation.ExpiredTeamActivity
import com.server.auditor.ssh.client.presenters.team.TeamDeactivationProgressScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.EndOfTeamTrialViewModel

/**
 * Shown while the team's shared data is re-encrypted for the owner's personal vault and the team ends.
 */
class TeamDeactivationProgressScreen : MvpAppCompatFragment(), TeamDeactivationProgressView {

    /**
     * Both the presenter and showSuccess read the target action from these arguments, so both see
     * the same action.
     */
    private val viewModel by navArgs<EndOfTeamTrialViewModel>()

    private val presenter by moxyPresenter {
        TeamDeactivationProgressScreenPresenter(viewModel.getEndOfTeamTrialTargetAction())
    }

    private lateinit var status: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The TextView is the whole layout; each status callback replaces its text.
        status = TextView(requireContext()).apply { id = R.id.team_deactivation_status; setPadding(48, 48, 48, 48) }
        return status
    }

    override fun showLoading() {
        status.setText(R.string.team_deactivation_progress)
    }

    /**
     * Requires the host to be an ExpiredTeamActivity; any other host makes the cast throw.
     */
    override fun showSuccess() {
        (requireActivity() as ExpiredTeamActivity).showDeactivated(viewModel.getEndOfTeamTrialTargetAction())
    }

    override fun showError() {
        status.setText(R.string.team_deactivation_failed)
    }

    override fun showDowngradeDialog(action: EndOfTeamTrialTargetAction) = Unit
}
