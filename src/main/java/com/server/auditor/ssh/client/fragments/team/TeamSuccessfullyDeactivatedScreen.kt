/*
 * Shows the confirmation screen after a team is deactivated: it names the plan the user now has
 * and closes the activity once the trial ends. The fragment builds its presenter from the target
 * action in its navigation arguments. The presenter drives the view callbacks showTargetAction and
 * onTrialEnded, and back presses and the done button are sent back to the presenter. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.team

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamSuccessfullyDeactivatedView
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import com.server.auditor.ssh.client.presenters.team.TeamSuccessfullyDeactivatedScreenPresenter
import app.binding.TeamDeactivatedBinding
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.EndOfTeamTrialViewModel

class TeamSuccessfullyDeactivatedScreen : MvpAppCompatFragment(), TeamSuccessfullyDeactivatedView {

    private val viewModel by navArgs<EndOfTeamTrialViewModel>()

    private var binding: TeamDeactivatedBinding? = null

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The moxy presenter receives the target action once, when it is created, taken from the
     * navigation arguments.
     */
    private val presenter by moxyPresenter {
        TeamSuccessfullyDeactivatedScreenPresenter(viewModel.getEndOfTeamTrialTargetAction())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle, and it replaces the default back
        // navigation with the presenter's continue handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher
            .addCallback(this) {
                presenter.onContinueClick()
            }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = TeamDeactivatedBinding.inflate(layoutInflater, container, false)

        setupInsets()
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        // The callback is removed on detach, so a detached fragment no longer catches back presses
        // for the activity.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onTrialEnded() {
        repeatOnStarted {
            // This finishes the whole activity rather than popping this fragment, which closes the
            // flow.
            requireActivity().finish()
        }
    }

    private fun requireBinding(): TeamDeactivatedBinding {
        // The binding is null before onCreateView and after onDestroyView, so any call outside
        // that window throws.
        return binding ?: throw IllegalStateException()
    }

    private fun setupInsets() {
        // The root takes top padding from the status bar and the bottom panel takes bottom padding
        // from the navigation bar, which keeps both edges clear of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root, ::applyTopInset)
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().bottomPanel, ::applyBottomInset)
    }

    private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        view.updatePadding(top = topInset)

        // The insets are returned unconsumed, so child views such as the bottom panel still
        // receive them.
        return insets
    }

    private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.updatePadding(bottom = bottomInset)

        return insets
    }

    private fun setupButtonListener() {
        requireBinding().doneButton.setOnClickListener { presenter.onDoneClick() }
    }

    private fun showPlanMessage(action: EndOfTeamTrialTargetAction) {
        // Both Pro purchases and the Pro downgrade share one message, and because this when is
        // exhaustive, a new action will not compile until it is mapped.
        val text = when (action) {
            EndOfTeamTrialTargetAction.DowngradeToStarterPlan -> getString(R.string.you_have_switched_to_starter_plan)
            is EndOfTeamTrialTargetAction.BuyProMonthlyPlan,
            is EndOfTeamTrialTargetAction.BuyProYearlyPlan,
            EndOfTeamTrialTargetAction.DowngradeToProPlan -> getString(R.string.you_have_switched_to_pro_plan)
        }
        requireBinding().title.text = text
    }

    override fun showTargetAction(teamTrialTargetAction: EndOfTeamTrialTargetAction) {
        repeatOnStarted {
            showPlanMessage(teamTrialTargetAction)
            // The done button gets its listener only after the target action arrives, so clicks
            // before then do nothing.
            setupButtonListener()
        }
    }
}
