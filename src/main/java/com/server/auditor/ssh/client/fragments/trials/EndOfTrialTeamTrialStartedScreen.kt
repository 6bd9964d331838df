/*
 * Shows the screen that confirms a team trial has started. It plays a success animation, puts the
 * granted-until date in the title, and passes back presses and the action button to a presenter.
 * The presenter is built from the grantedUntilDate navigation argument and drives the view through
 * onScreenShown, onTeamTrialStarted and closeScreen, each of which wraps its UI work in
 * repeatOnStarted. The binding exists only between onCreateView and onDestroyView, and the back
 * callback only between onAttach and onDetach.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialTeamTrialStartedView
import com.server.auditor.ssh.client.presenters.trials.EndOfTrialTeamTrialStartedScreenPresenter
import eg.EndOfTrialTeamTrialStartedScreenArgs
import app.binding.EndOfTrialTeamTrialStartedBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import lifecycle.repeatOnStarted

class EndOfTrialTeamTrialStartedScreen : MvpAppCompatFragment(), EndOfTrialTeamTrialStartedView {

    /**
     * Built lazily, so args is read only on first access to presenter, when the fragment's
     * navigation arguments must already be present.
     */
    private val presenter by moxyPresenter {
        EndOfTrialTeamTrialStartedScreenPresenter(args.grantedUntilDate)
    }

    private val args by navArgs<EndOfTrialTeamTrialStartedScreenArgs>()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private var _binding: EndOfTrialTeamTrialStartedBinding? = null

    /**
     * Throws if touched outside the view's lifetime, for example if a presenter callback runs
     * after onDestroyView cleared _binding.
     */
    private val binding: EndOfTrialTeamTrialStartedBinding
        get() = _binding ?: throw IllegalStateException()

    override fun onScreenShown() {
        repeatOnStarted {
            binding.successAnimation.playAnimation()
        }
    }

    override fun onTeamTrialStarted(grantedUntil: String) {
        repeatOnStarted {
            showSuccessTitle(grantedUntil)
            // The action button gets its listener only here, so clicks do nothing until the
            // presenter reports the trial has started.
            setupClickListeners()
        }
    }

    override fun closeScreen() {
        repeatOnStarted {
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner and then enabled, so back presses go to
        // the presenter instead of the default handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.onBackPressed()
        }.also { it.isEnabled = true }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = EndOfTrialTeamTrialStartedBinding.inflate(inflater, container, false)
        setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        // Matches the registration in onAttach, so a re-attached fragment never holds two
        // callbacks.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets -> applyTopInset(view, insets) }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomPanel) { view, insets -> applyBottomInset(view, insets) }
    }

    private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insets2 = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        view.setPadding(view.paddingLeft, insets2.top, view.paddingRight, view.paddingBottom)

        // Returns the insets unconsumed, so the bottom panel's own listener still receives the
        // navigation bar inset.
        return insets
    }

    private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insets2 = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets2.bottom)

        return insets
    }

    private fun setupClickListeners() {
        binding.actionButton.setOnClickListener {
            presenter.onActionButtonClicked()
        }
    }

    private fun showSuccessTitle(grantedUntil: String) {
        // grantedUntil fills the format argument of the title string.
        binding.title.text = getString(R.string.end_of_trial_team_trial_started_successfully_title, grantedUntil)
    }
}
