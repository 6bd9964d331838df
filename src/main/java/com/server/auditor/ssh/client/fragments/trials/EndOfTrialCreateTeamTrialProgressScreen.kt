/*
 * Shows a progress screen while a team trial is set up, with its state and flow run by a Moxy
 * presenter built from the navigation arguments. The presenter calls back through the contract
 * methods: startProcessing sets the title and hooks the progress view, completeProgress fills the
 * bar, and a full bar reports onProgressCompleted back to the presenter. After that the presenter
 * moves to the started screen, the error screen, or closes the activity. Back presses and retry
 * requests arriving through the back stack's saved state are also passed to the presenter, and
 * view access is valid only between onCreateView and onDestroyView.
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
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.trials.EndOfTrialCreateTeamTrialProgressScreenContract
import com.server.auditor.ssh.client.presenters.trials.EndOfTrialCreateTeamTrialProgressScreenPresenter
import app.binding.EndOfTrialCreateTeamTrialProgressScreenBinding
import lifecycle.repeatOnStarted
import insets.InsetsPaddingListener as WindowInsetsHandler
import java.util.Calendar
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navigation.EndOfTrialCreateTeamTrialProgressScreenArgs

class EndOfTrialCreateTeamTrialProgressScreen : MvpAppCompatFragment(),
    EndOfTrialCreateTeamTrialProgressScreenContract {

    private val navArgs: EndOfTrialCreateTeamTrialProgressScreenArgs by navArgs()
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val presenter by moxyPresenter {
        // A null teamName argument falls back to the default team name string resource.
        val defaultTeamNamePattern = navArgs.teamName ?: getString(R.string.end_of_trial_create_team_trial_default_team_name)
        // toMutableList gives the presenter its own list, separate from the argument array.
        val invites = navArgs.invites.toMutableList()
        val shouldCreateTeam = navArgs.shouldCreateTeam
        val showGrantedUntil = navArgs.showGrantedUntil
        EndOfTrialCreateTeamTrialProgressScreenPresenter(
                defaultTeamNamePattern,
                invites,
                shouldCreateTeam,
                showGrantedUntil
        )
    }

    private var _binding: EndOfTrialCreateTeamTrialProgressScreenBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so every binding access must
     * happen while the view exists.
     */
    private val binding: EndOfTrialCreateTeamTrialProgressScreenBinding
        get() = _binding ?: throw IllegalStateException()

    private fun applyWindowInsets() {
        val insetsHandler = WindowInsetsHandler(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsHandler)
    }

    override fun showTrialStarted(grantedUntilCalendar: Calendar) {
        repeatOnStarted {
            val action = EndOfTrialCreateTeamTrialProgressScreenDirections
                    .actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialCreateTeamTrialStartedScreen(grantedUntilCalendar)
            findNavController().navigate(action)
        }
    }

    override fun showOopsScreen() {
        repeatOnStarted(this) {
            val action = EndOfTrialCreateTeamTrialProgressScreenDirections
                    .actionEndOfTrialCreateTeamTrialProgressScreenToEndOfTrialOopsScreen()
            findNavController().navigate(action)
        }
    }

    override fun startProcessing() {
        repeatOnStarted {
            binding.apply {
                processingTitle.setText(R.string.processing_continuation_title)
                // The callback acts only when progress equals exactly 1f. It unregisters itself
                // first, so onProgressCompleted reaches the presenter at most once for each
                // registration.
                progressView.setCallback { progress ->
                    if (progress == 1f) {
                        binding.progressView.setCallback(null)
                        presenter.onProgressCompleted()
                    }
                }
            }
        }
    }

    override fun closeScreen() {
        repeatOnStarted {
            // Finishing the activity leaves the whole flow instead of just popping this fragment.
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment as lifecycle owner, so while it is enabled the system back press
        // goes to the presenter instead of default navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = EndOfTrialCreateTeamTrialProgressScreenBinding.inflate(inflater, container, false)

        applyWindowInsets()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        // onAttach always assigns the lateinit callback, so it is set by the time this runs.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen for a retry request passed back through the back stack entry's saved state
        findNavController().currentBackStackEntry?.also { entry ->
            entry.savedStateHandle.getLiveData<String>("retryLastRequestResultKey").observe(viewLifecycleOwner) {
                presenter.onRetryRequested()
                // Removing the key after handling keeps the same stored value from starting a
                // second retry when the LiveData is observed again.
                entry.savedStateHandle.remove<String>("retryLastRequestResultKey")
            }
        }
    }

    override fun completeProgress() {
        repeatOnStarted {
            // Setting the bar to 1f is the value the startProcessing callback waits for.
            binding.progressView.setProgress(1f)
        }
    }

    companion object
}
