/*
 * Displays a confirmation screen for an extended team trial. A Moxy presenter is built from the
 * navigation arguments: extended days, trial days and the end date. The presenter drives the
 * screen through showTrialExtended, startAnimation and navigateBack, and each of these wraps its
 * UI work in repeatOnStarted. A back-press callback added in onAttach and removed in onDetach
 * forwards back presses to the presenter. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.team.dialogs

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
import androidx.navigation.navArgs
import binding.TeamTrialSuccessfullyExtendedBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSuccessfullyExtendedView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialSuccessfullyExtendedScreenPresenter
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.TeamTrialSuccessfullyExtendedScreenArgs
import util.DateDiffCalculator
import java.util.Calendar
import java.util.Locale

class TeamTrialSuccessfullyExtendedScreen : MvpAppCompatFragment(), TeamTrialSuccessfullyExtendedView {

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private var _binding: TeamTrialSuccessfullyExtendedBinding? = null
    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView, when
     * _binding is null.
     */
    private val binding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Holds the navigation arguments, read lazily; the presenter reads three of them when it is
     * created.
     */
    private val viewModel: TeamTrialSuccessfullyExtendedScreenArgs by navArgs()

    /**
     * moxyPresenter creates the presenter, so its constructor values come from the arguments
     * present at that moment.
     */
    private val presenter by moxyPresenter {
        TeamTrialSuccessfullyExtendedScreenPresenter(
            viewModel.extendedDays,
            viewModel.trialDays,
            viewModel.extendedUntilDate
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is enabled and tied to this fragment as lifecycle owner, so back presses
        // reach presenter.onBackPressed instead of the default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply { isEnabled = true }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = TeamTrialSuccessfullyExtendedBinding.inflate(layoutInflater, container, false)

        setupInsets()

        return binding.root
    }

    // Keeps the content below the status bar and the bottom container above the navigation bar.
    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets -> applyTopInset(view, insets) }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomContainer) { view, insets -> applyBottomInset(view, insets) }
    }

    private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        // Only the top padding changes and the other sides keep their current values, so repeated
        // inset passes overwrite the top value rather than add to it.
        view.setPadding(
            view.paddingLeft,
            inset,
            view.paddingRight,
            view.paddingBottom
        )
        // The insets are returned unconsumed, so bottomContainer still receives them for its own
        // listener.
        return insets
    }

    private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val inset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            inset
        )
        return insets
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy so the fragment does not hold it after its view is
        // destroyed.
        _binding = null
    }

    override fun onDetach() {
        // The lateinit callback is set in onAttach, which always runs before onDetach.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun showTrialExtended(extendedUntilDate: Calendar, days: Int) {
        repeatOnStarted {
            showExtendedDays(days)
            showExtendedUntil(extendedUntilDate)
            // The close button gets its listener only here, so taps do nothing until the presenter
            // calls showTrialExtended.
            setupCloseButton()
        }
    }

    override fun startAnimation() {
        repeatOnStarted {
            binding.animationView.playAnimation()
        }
    }

    override fun navigateBack() {
        repeatOnStarted {
            // Both screen flags on the back action are set to false.
            val action = TeamTrialSuccessfullyExtendedScreenDirections.actionNavigateBack()
                .setIsNeedShowTrialScreen(false)
                .setIsNeedShowSuccessScreen(false)
            findNavController().navigate(action)
        }
    }

    private fun showExtendedUntil(extendedUntilDate: Calendar) {
        val daysWord = DateDiffCalculator.calculateDateDifferenceWithFullWord(extendedUntilDate)
        // The month name is always English, whatever the device locale; for example, a MONTH value
        // of 2 gives "March".
        val monthName = extendedUntilDate.getDisplayName(
            Calendar.MONTH,
            Calendar.LONG,
            Locale.ENGLISH
        )
        val year = extendedUntilDate.get(Calendar.YEAR)
        binding.extendedUntilText.text = getString(
            R.string.trial_extended_by_date_info,
            daysWord,
            monthName,
            year
        )
    }

    private fun setupCloseButton() = binding.closeButton.setOnClickListener {
        presenter.onCloseButtonClicked()
    }

    private fun showExtendedDays(days: Int) {
        // The days value fills the format placeholder, so days = 7 puts 7 into the title.
        binding.titleText.text = getString(R.string.trial_successfully_extended_by_days, days)
    }
}
