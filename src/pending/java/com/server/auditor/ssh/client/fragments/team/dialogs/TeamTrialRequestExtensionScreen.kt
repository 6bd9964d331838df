/*
 * Shows the progress of a team trial extension request as four dash rings and three step progress
 * bars, all driven by a Moxy presenter through the TeamTrialRequestExtensionView methods. Each
 * view method wraps its work in withResumedView and touches the binding only inside it. Ring
 * animations hand control back to the presenter when they finish: hosts leads to
 * hideHostsAndRefresh, invitations to hideGroupsAndRefresh, groups to hideLoadingAndRetry, and the
 * complete ring to showRemainingDaysLater or onTrialExtended. A back press calls
 * presenter.onRetryClick. A result stored under retryLastRequestResultKey calls
 * presenter.advanceState, and the presenter ends the flow by navigating to the rejected, extended
 * or end-of-trial screen.
 */
package com.server.auditor.ssh.client.fragments.team.dialogs

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import binding.TeamTrialRequestExtensionBinding
import colors.AttrColors
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialRequestExtensionView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialRequestExtensionPresenter
import insets.SystemInsetsListener
import lifecycle.withResumedView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.SpanStyles
import app.util.ThemeUtils
import java.util.Calendar

class TeamTrialRequestExtensionScreen
    : MvpAppCompatFragment(), TeamTrialRequestExtensionView {

    // Moxy's delegate keeps the same presenter across configuration changes, so presenter state
    // outlives view recreation.
    private val presenter by moxyPresenter { TeamTrialRequestExtensionPresenter() }

    private var viewBinding: TeamTrialRequestExtensionBinding? = null
    // viewBinding is non-null only from onCreateView until onDestroyView, so binding throws
    // IllegalStateException outside that window.
    private val binding get() = viewBinding ?: throw IllegalStateException()
    // Set in onAttach and removed in onDetach, so it exists for exactly the attached lifetime of
    // the fragment.
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    // Presenter-facing color states; colorOf turns each one into a resolved color int.
    sealed class ColorScheme {
        object Primary: ColorScheme()
        object Warning: ColorScheme()
        object Error: ColorScheme()
        object Inactive: ColorScheme()
    }

    // primaryColor reads from requireView(), so its first use must happen while a view exists.
    // Every lazy color is cached after its first use for the rest of this fragment instance.
    private val primaryColor by lazy { AttrColors.getColor(requireView(), R.attr.colorPrimary) }
    private val inactiveColor by lazy { ThemeUtils.resolveThemeColor(requireContext(), R.attr.colorInactive) }
    private val warningColor by lazy { ContextCompat.getColor(requireContext(), R.color.palette_orange) }
    private val errorColor by lazy { ContextCompat.getColor(requireContext(), R.color.palette_red) }

    // The when is exhaustive over the sealed class, so adding a new subclass requires a new branch
    // here.
    private fun colorOf(colorScheme: ColorScheme) = when (colorScheme) {
        ColorScheme.Primary -> primaryColor
        ColorScheme.Warning -> warningColor
        ColorScheme.Error -> errorColor
        ColorScheme.Inactive -> inactiveColor
    }

    // getDrawable can return null, and every caller uses ?.let, so a missing drawable leaves the
    // ring's current icon in place.
    private val closeIcon by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.close_button) }
    private val warningIcon by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning_circle) }
    private val checkmarkIcon by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_checkmark_white) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered disabled and bound to this fragment's lifecycle, then enabled
        // right away. Back presses go to presenter.onRetryClick instead of popping the screen.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.onRetryClick()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must be assigned before applyWindowInsets runs, because that method reads
        // binding.root.
        viewBinding = TeamTrialRequestExtensionBinding.inflate(layoutInflater, container, false)
        applyWindowInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy; any later binding access throws until
        // onCreateView runs again.
        viewBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listens on the current back stack entry for a result that another destination writes
        // under retryLastRequestResultKey.
        findNavController().currentBackStackEntry?.let { navBackStackEntry ->
            with(navBackStackEntry.savedStateHandle) {
                getLiveData<Any>("retryLastRequestResultKey").observe(viewLifecycleOwner) {
                    presenter.advanceState()
                    // Removing the key means the same stored result cannot trigger advanceState a
                    // second time, for example when a recreated view observes again.
                    remove<Any>("retryLastRequestResultKey")
                }
            }
        }
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    // With all maxima at 100, the progress values passed to the set*StepProgress methods act as
    // percentages; 50 fills half of a bar.
    private fun setProgressMax() {
        binding.groupsStepProgress.max = 100
        binding.hostsStepProgress.max = 100
        binding.completeStepProgress.max = 100
    }

    // The count is shown bold, in the primary color when non-zero and in red otherwise.
    private fun TextView.setTextWithColoredNum(defaultText: String, nonZeroNum: Int) {
        // Only counts above zero get the primary color. For example, 3 becomes primary and bold,
        // while 0 (and any negative count) becomes red.
        val color = if (nonZeroNum > 0) primaryColor else errorColor
        // applySpans receives the count's text, such as "3", together with the color span and the
        // bold span, and applies them to the formatted string.
        SpanStyles.applySpans(
            SpannableStringBuilder(defaultText),
            nonZeroNum.toString(),
            ForegroundColorSpan(color),
            StyleSpan(Typeface.BOLD)
        ).let {
            // SPANNABLE keeps the spans attached to the text stored in the TextView.
            setText(it, TextView.BufferType.SPANNABLE)
        }
    }

    override fun setMembersJoinedCount(count: Int) {
        withResumedView {
            // The same count feeds both the plural-style format argument and the highlighted
            // number, so the two always match.
            val defaultText = getString(R.string.members_joined, count)
            binding.invitationsSent.setTextWithColoredNum(defaultText, count)
        }
    }

    override fun setGroupsSharedCount(count: Int) {
        withResumedView {
            val defaultText = getString(R.string.n_groups_shared, count)
            binding.groupsCreated.setTextWithColoredNum(defaultText, count)
        }
    }

    override fun setHostsSharedCount(count: Int) {
        withResumedView {
            val defaultText = getString(R.string.n_hosts_shared, count)
            binding.hostsCreated.setTextWithColoredNum(defaultText, count)
        }
    }

    override fun showCloseIcon() {
        withResumedView {
            closeIcon?.let { binding.completeDashRing.icon = it }
        }
    }

    // Swaps in the warning icon and plays the complete ring's animation; when it finishes, the
    // presenter moves on through showRemainingDaysLater.
    override fun showExtensionWarning() {
        withResumedView {
            warningIcon?.let { binding.completeDashRing.icon = it }
            binding.completeDashRing.startAnimations()
            binding.completeDashRing.setOnComplete {
                presenter.showRemainingDaysLater()
            }
        }
    }

    // Starts the hosts ring animation; when it completes, hideHostsAndRefresh becomes the
    // presenter's next step.
    override fun startHostsRingAnimation() {
        withResumedView {
            binding.hostsDashRing.startAnimations()
            binding.hostsDashRing.setOnComplete {
                presenter.hideHostsAndRefresh()
            }
        }
    }

    // Starts the invitations ring animation; when it completes, hideGroupsAndRefresh becomes the
    // presenter's next step.
    override fun startInvitationsRingAnimation() {
        withResumedView {
            binding.invitationsDashRing.startAnimations()
            binding.invitationsDashRing.setOnComplete {
                presenter.hideGroupsAndRefresh()
            }
        }
    }

    // Starts the groups ring animation; when it completes, hideLoadingAndRetry becomes the
    // presenter's next step.
    override fun startGroupsRingAnimation() {
        withResumedView {
            binding.groupsDashRing.startAnimations()
            binding.groupsDashRing.setOnComplete {
                presenter.hideLoadingAndRetry()
            }
        }
    }

    override fun navigateToExtensionRejectedScreen(reason: Int) {
        withResumedView {
            // reason is forwarded unchanged as a navigation argument for the rejected screen.
            val directions = TeamTrialRequestExtensionScreenDirections.actionToExtensionRejectedScreen(reason)
            findNavController().navigate(directions)
        }
    }

    override fun navigateToSuccessfullyExtendedScreen(extendedDays: Int, totalDays: Int, extendedUntilDate: Calendar) {
        withResumedView {
            // All three values are passed as navigation arguments, including the Calendar that
            // holds the new end date.
            val directions = TeamTrialRequestExtensionScreenDirections.actionToSuccessfullyExtendedScreen(
                extendedDays, totalDays, extendedUntilDate
            )
            findNavController().navigate(directions)
        }
    }

    override fun navigateToEndOfTrialOopsScreen() {
        withResumedView {
            val directions = TeamTrialRequestExtensionScreenDirections.actionToEndOfTrialOopsScreen()
            findNavController().navigate(directions)
        }
    }

    /**
     * Methods used to control the dash rings and step progress in the team trial dialog
     * */

    override fun setGroupsStepProgress(progress: Int) {
        withResumedView {
            // true animates the bar from its current value to progress, which is measured against
            // the max of 100 set in setProgressMax.
            binding.groupsStepProgress.setProgressCompat(progress, true)
        }
    }

    override fun setHostsStepProgress(progress: Int) {
        withResumedView {
            binding.hostsStepProgress.setProgressCompat(progress, true)
        }
    }

    override fun setHostsColorScheme(colorScheme: ColorScheme) {
        withResumedView {
            binding.hostsDashRing.apply {
                // The ring and its icon always share one color, so a ColorScheme change recolors
                // both together.
                color = colorOf(colorScheme)
                iconColor = colorOf(colorScheme)
            }
        }
    }

    override fun setGroupsColorScheme(colorScheme: ColorScheme) {
        withResumedView {
            binding.groupsDashRing.apply {
                color = colorOf(colorScheme)
                iconColor = colorOf(colorScheme)
            }
        }
    }

    override fun setInvitationsColorScheme(colorScheme: ColorScheme) {
        withResumedView {
            binding.invitationsDashRing.apply {
                color = colorOf(colorScheme)
                iconColor = colorOf(colorScheme)
            }
        }
    }

    override fun setInvitationsRingIndeterminate(indeterminate: Boolean) {
        withResumedView {
            binding.invitationsDashRing.isIndeterminate = indeterminate
        }
    }

    override fun setHostsRingIndeterminate(indeterminate: Boolean) {
        withResumedView {
            binding.hostsDashRing.isIndeterminate = indeterminate
        }
    }

    override fun setGroupsRingIndeterminate(indeterminate: Boolean) {
        withResumedView {
            binding.groupsDashRing.isIndeterminate = indeterminate
        }
    }

    override fun setCompleteRingIconVisible(visible: Boolean) {
        withResumedView {
            binding.completeDashRing.iconVisibility = visible
        }
    }

    override fun setCompleteRingIndeterminate(indeterminate: Boolean) {
        withResumedView {
            binding.completeDashRing.isIndeterminate = indeterminate
        }
    }

    override fun setCompleteColorScheme(colorScheme: ColorScheme) {
        withResumedView {
            // Unlike the other schemes, the complete scheme also tints the complete step progress
            // bar's indicator.
            binding.completeStepProgress.setIndicatorColor(colorOf(colorScheme))
            binding.completeDashRing.apply {
                color = colorOf(colorScheme)
                iconColor = colorOf(colorScheme)
            }
        }
    }

    override fun setCompleteStepProgress(progress: Int) {
        withResumedView {
            binding.completeStepProgress.setProgressCompat(progress, true)
        }
    }

    // Shows the checkmark icon and plays the complete ring's animation; only after it finishes is
    // onTrialExtended called with the date.
    override fun showTrialExtended(trialExtendedUntil: Calendar) {
        withResumedView {
            checkmarkIcon?.let { binding.completeDashRing.icon = it }
            binding.completeDashRing.startAnimations()
            binding.completeDashRing.setOnComplete {
                presenter.onTrialExtended(trialExtendedUntil)
            }
        }
    }

    override fun fillHostsRing() {
        withResumedView {
            binding.hostsDashRing.fill()
        }
    }

    override fun animateInvitationsRingFill(animated: Boolean) {
        withResumedView {
            // Replaces the ring's completion callback with a no-op before filling, so a presenter
            // step installed earlier by startInvitationsRingAnimation can no longer run from this
            // ring.
            binding.invitationsDashRing.setOnComplete {  }
            binding.invitationsDashRing.animateFill(animated)
        }
    }

    override fun fillGroupsRing() {
        withResumedView {
            binding.groupsDashRing.fill()
        }
    }

    override fun fillInvitationsRing() {
        withResumedView {
            binding.invitationsDashRing.fill()
        }
    }

    override fun fillCompleteRing() {
        withResumedView {
            binding.completeDashRing.fill()
        }
    }

    override fun animateGroupsRingFill(animated: Boolean) {
        withResumedView {
            // The groups completion callback is cleared for the same reason, which keeps
            // hideLoadingAndRetry from running again.
            binding.groupsDashRing.setOnComplete {  }
            binding.groupsDashRing.animateFill(animated)
        }
    }

    override fun animateCompleteRingFill(animated: Boolean) {
        withResumedView {
            // Clears the complete ring's callback so neither showRemainingDaysLater nor
            // onTrialExtended fires from this fill.
            binding.completeDashRing.setOnComplete {  }
            binding.completeDashRing.animateFill(animated)
        }
    }

    override fun animateHostsRingFill(animated: Boolean) {
        withResumedView {
            // Clears the hosts callback so hideHostsAndRefresh is not run again from this fill.
            binding.hostsDashRing.setOnComplete {  }
            binding.hostsDashRing.animateFill(animated)
        }
    }

    // The presenter has to call this before relying on percentage progress values, because the
    // bars' maximum is set only here.
    override fun initProgressMax() {
        withResumedView {
            setProgressMax()
        }
    }

    /**
     * Methods to hide or show the counter texts
     * */

    override fun setInvitationsSentVisible(visible: Boolean) {
        withResumedView {
            binding.invitationsSent.isVisible = visible
        }
    }

    override fun setGroupsSharedVisible(visible: Boolean) {
        withResumedView {
            binding.groupsCreated.isVisible = visible
        }
    }

    override fun setHostsSharedVisible(visible: Boolean) {
        withResumedView {
            binding.hostsCreated.isVisible = visible
        }
    }

    private fun applyWindowInsets() {
        // The listener covers both the system bars and the IME, and it is attached to the root of
        // the inflated layout.
        val listener = SystemInsetsListener(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, listener)
    }
}
