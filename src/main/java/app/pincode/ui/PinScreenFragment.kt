/*
 * Runs a pattern-lock screen on behalf of the PinScreenViewModel it shares with its activity. The
 * fragment registers itself with the view model once its view exists, and the view model then
 * drives the screen through the PinScreenView methods (texts, visibility, input state and lock
 * animations). Pattern gestures and button taps flow back to the view model through listeners
 * installed by setupAllListeners. The lock image moves between two anchors by swapping
 * ConstraintSet connections, and a chain of callbacks runs the scale, move and frame-limited
 * animations in turn before reporting completion to the view model.
 */
package app.pincode.ui

import android.animation.Animator
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.binding.PinScreenBinding
import applock.PinScreenView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.PinScreenViewModel
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import lifecycle.withStartedViews as whenStarted
import util.ResourceUtils

class PinScreenFragment : Fragment(), PinScreenView {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws
     * IllegalStateException outside that window, so view code must not run after the view is
     * destroyed.
     */
    private var _binding: PinScreenBinding? = null
    private val binding: PinScreenBinding
        get() = _binding ?: throw IllegalStateException()

    // Shared with the hosting activity
    private val viewModel by activityViewModels<PinScreenViewModel>()

    /**
     * Lazy because resources are only available once the fragment is attached; this is both the
     * scale of the lock in its top position and the target scale of animateLockToTop.
     */
    private val minLockScale by lazy {
        ResourceUtils.getFloatDimen(resources, R.dimen.unlock_your_termius_animated_lock_image_min_scale)
    }
    /**
     * Converted to Long because Transition.duration takes milliseconds as Long; shared by both
     * ChangeBounds moves.
     */
    private val animationDuration by lazy {
        resources.getInteger(R.integer.lock_movement_animation_duration).toLong()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToParent false because the fragment manager adds the returned root
        // itself.
        _binding = PinScreenBinding.inflate(inflater, container, false)
        // Must follow the inflate above, since setupInsets reads binding.
        setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands this fragment to the view model as its PinScreenView; only after this call can the
        // view model drive the screen.
        viewModel.updateFragmentView(this)
    }

    private fun setupInsets() = with(binding) {
        // Pads the root by the status bar top and navigation bar bottom, and returns the insets
        // unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.updatePadding(top = topInset, bottom = bottomInset)
            insets
        }
    }

    private fun setupCancelButton() = with(binding) {
        toolbar.cancelButton.setOnClickListener { viewModel.onPatternCancelButtonClick() }
    }

    private fun setupConfirmButtons() = with(binding) {
        continueButton.setOnClickListener { viewModel.onPatternConfirmButtonClick() }
        unlockWithMasterPasswordButton.setOnClickListener { viewModel.onUnlockWithMasterPasswordClick() }
    }

    private fun setupPatternView() = with(binding) {
        // Follows the system haptic feedback setting
        val hapticFeedbackEnabled = try {
            val contentResolver = activity?.contentResolver
            contentResolver != null &&
                Settings.System.getInt(contentResolver, "haptic_feedback_enabled", 0) != 0
        } catch (e: Throwable) {
            false
        }
        lockPatternView.setTactileFeedbackEnabled(hapticFeedbackEnabled)
        lockPatternView.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternStart() {
                viewModel.onPatternStart()
            }

            override fun onPatternCleared() {
                viewModel.onPatternCleared()
            }

            override fun onPatternCellAdded(pattern: List<LockPatternView.Cell>) {
                viewModel.onPatternCellAdded(pattern)
            }

            override fun onPatternDetected(pattern: List<LockPatternView.Cell>) {
                viewModel.onPatternDetected(pattern)
            }
        })
        // Re-applies the view's current display mode and pattern after the listener is attached.
        lockPatternView.setPattern(lockPatternView.displayMode, lockPatternView.pattern)
    }

    /**
     * Wires the cancel button, the pattern view and the confirm buttons, in that order, inside one
     * whenStarted call.
     */
    override fun setupAllListeners() = whenStarted {
        setupCancelButton()
        setupPatternView()
        setupConfirmButtons()
    }

    override fun setDisplayMode(displayMode: LockPatternView.DisplayMode) = whenStarted {
        binding.lockPatternView.setDisplayMode(displayMode)
    }

    override fun enablePatternInput() = whenStarted {
        // The old pattern is cleared before input is enabled, so a new attempt starts from an
        // empty grid.
        binding.lockPatternView.clearPattern()
        binding.lockPatternView.isEnabled = true
    }

    override fun disablePatternInput() = whenStarted {
        binding.lockPatternView.isEnabled = false
    }

    override fun showErrorMessage(message: String?) = whenStarted {
        // Started before the change so the text and visibility update animates; INVISIBLE keeps
        // the message's space, so the layout does not shift, and a blank string such as "  " is
        // treated like null.
        TransitionManager.beginDelayedTransition(binding.contentContainer)
        binding.errorMessage.text = message
        binding.errorMessage.visibility =
            if (message != null && !message.isBlank()) View.VISIBLE else View.INVISIBLE
    }

    override fun showReleaseFingerReminder() = whenStarted {
        // Same string as showReleaseFingerMessage, but this one sets the title while that one sets
        // the description.
        binding.title.text = getString(R.string.alp_42447968_msg_release_finger_when_done)
    }

    override fun showUnlockVaultMessage() = whenStarted {
        binding.title.text = getString(R.string.unlock_your_termius_vault)
    }

    override fun showNewPatternMessage() = whenStarted {
        binding.title.text = getString(R.string.alp_42447968_msg_your_new_unlock_pattern)
    }

    override fun showReleaseFingerMessage() = whenStarted {
        binding.description.text = getString(R.string.alp_42447968_msg_release_finger_when_done)
    }

    override fun showRedrawPatternMessage() = whenStarted {
        binding.title.text = getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm)
    }

    override fun showPatternRecordedMessage() = whenStarted {
        binding.title.text = getString(R.string.alp_42447968_msg_pattern_recorded)
    }

    override fun showDrawPatternMessage() = whenStarted {
        binding.title.text = getString(R.string.alp_42447968_msg_draw_an_unlock_pattern)
    }

    /**
     * Jumps with no animation to the state animateLockToTop ends in: minimum scale, progress 1 and
     * the image pinned to the ghost anchor.
     */
    override fun resetLockImageScale() = whenStarted {
        binding.animatedImage.scaleX = minLockScale
        binding.animatedImage.scaleY = minLockScale
        binding.animatedImage.progress = 1f
        val contentContainer = binding.contentContainer
        buildGhostConstraints(contentContainer).applyTo(contentContainer)
    }

    /**
     * Jumps with no animation to the centred state: full scale, progress 0 and the image pinned to
     * center_anchor.
     */
    override fun resetLockImageTopCenter() = whenStarted {
        binding.animatedImage.scaleX = 1f
        binding.animatedImage.scaleY = 1f
        binding.animatedImage.progress = 0f
        val contentContainer = binding.contentContainer
        buildCenterConstraints(contentContainer).applyTo(contentContainer)
    }

    /**
     * Runs three stages, each started from the previous stage's end callback: play the lock
     * animation, shrink to minLockScale, then move to the ghost anchor; the view model hears only
     * at the end of the move.
     */
    override fun animateLockToTop() = whenStarted {
        playLockAnimation {
            animateLockScale(minLockScale) {
                val contentContainer = binding.contentContainer
                val ghostConstraints = buildGhostConstraints(contentContainer)
                // Only onTransitionEnd reports back; the other listener callbacks do nothing.
                TransitionManager.beginDelayedTransition(contentContainer, ChangeBounds().apply {
                    duration = animationDuration
                    interpolator = AccelerateDecelerateInterpolator()
                    addListener(object: Transition.TransitionListener {

                        override fun onTransitionEnd(transition: Transition) {
                            viewModel.onLockImageMovedToTop()
                        }

                        override fun onTransitionResume(transition: Transition) = Unit
                        override fun onTransitionPause(transition: Transition) = Unit
                        override fun onTransitionCancel(transition: Transition) = Unit
                        override fun onTransitionStart(transition: Transition) = Unit
                    })
                })
                // Applied after beginDelayedTransition so the change is captured and animated;
                // applied before it, the image would jump.
                ghostConstraints.applyTo(contentContainer)
            }
        }
    }

    override fun animateContentToCenter() = whenStarted {
        val contentContainer = binding.contentContainer
        val centerConstraints = buildCenterConstraints(contentContainer)
        // Sequential ordering fades the listed controls first and only then moves the lock; the
        // lock image is not a Fade target, so it stays visible throughout.
        val sharedTransition = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_SEQUENTIAL
            addTransition(Fade().apply {
                addTarget(binding.toolbar.root)
                addTarget(binding.title)
                addTarget(binding.description)
                addTarget(binding.lockPatternView)
                addTarget(binding.errorMessage)
                addTarget(binding.continueButton)
                addTarget(binding.unlockWithMasterPasswordButton)
            })
            addTransition(ChangeBounds().apply {
                duration = animationDuration
                interpolator = AccelerateDecelerateInterpolator()
                addListener(object: Transition.TransitionListener {

                    // After the move, the lock scales back to 1, plays its animation, and only
                    // then reports onLockImageMovedToCenter.
                    override fun onTransitionEnd(transition: Transition) {
                        animateLockScale {
                            playLockAnimation {
                                viewModel.onLockImageMovedToCenter()
                            }
                        }
                    }

                    override fun onTransitionResume(transition: Transition) = Unit
                    override fun onTransitionPause(transition: Transition) = Unit
                    override fun onTransitionCancel(transition: Transition) = Unit
                    override fun onTransitionStart(transition: Transition) = Unit
                })
            })
        }
        // Ends any transition still running on the container so the new set starts from a settled
        // layout.
        TransitionManager.endTransitions(contentContainer)
        TransitionManager.beginDelayedTransition(contentContainer, sharedTransition)
        centerConstraints.applyTo(contentContainer)
    }

    override fun setContinueButtonVisible(visible: Boolean) = whenStarted {
        TransitionManager.beginDelayedTransition(binding.contentContainer)
        // isVisible = false sets GONE, so the button's space collapses, unlike the error message.
        binding.continueButton.isVisible = visible
    }

    override fun setContinueButtonText(textRes: Int) = whenStarted {
        binding.continueButton.setText(textRes)
    }

    override fun setContinueButtonEnabled(enabled: Boolean) = whenStarted {
        binding.continueButton.isEnabled = enabled
    }

    override fun setUnlockWithMasterPasswordVisible(visible: Boolean) = whenStarted {
        // No transition is started here, so this change shows at once.
        binding.unlockWithMasterPasswordButton.isVisible = visible
    }

    override fun setTitleVisible(visible: Boolean) = whenStarted {
        TransitionManager.beginDelayedTransition(binding.contentContainer)
        binding.title.isVisible = visible
    }

    override fun setDescriptionVisible(visible: Boolean) = whenStarted {
        TransitionManager.beginDelayedTransition(binding.contentContainer)
        binding.description.isVisible = visible
    }

    override fun setPatternViewVisible(visible: Boolean) = whenStarted {
        TransitionManager.beginDelayedTransition(binding.contentContainer)
        binding.lockPatternView.isVisible = visible
    }

    override fun setRootVisible(visible: Boolean) = whenStarted {
        // Affects only the toolbar root and uses INVISIBLE, so its space stays reserved.
        binding.toolbar.root.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Clones the container's current constraints and pins the image's top and bottom to
     * center_anchor's top and bottom, centring it on that anchor; all other views keep their
     * current constraints.
     */
    private fun buildCenterConstraints(container: ConstraintLayout): ConstraintSet {
        return ConstraintSet().apply {
            clone(container)
            connect(
                R.id.animated_image, ConstraintSet.TOP, R.id.center_anchor, ConstraintSet.TOP, 0)
            connect(
                R.id.animated_image, ConstraintSet.BOTTOM, R.id.center_anchor, ConstraintSet.BOTTOM, 0)
        }
    }

    /**
     * Same as buildCenterConstraints but pins the image to the edges of animated_image_ghost.
     */
    private fun buildGhostConstraints(container: ConstraintLayout): ConstraintSet {
        return ConstraintSet().apply {
            clone(container)
            connect(
                R.id.animated_image, ConstraintSet.TOP, R.id.animated_image_ghost, ConstraintSet.TOP, 0)
            connect(
                R.id.animated_image, ConstraintSet.BOTTOM, R.id.animated_image_ghost, ConstraintSet.BOTTOM, 0)
        }
    }

    /**
     * The overshoot interpolator briefly passes the target scale before settling; the default
     * target is 1 for full size, and the end callback runs through whenStarted.
     */
    private fun animateLockScale(scale: Float = 1f, onAnimationEnd: () -> Unit) {
        val lockImage = binding.animatedImage
        lockImage.animate()
            .setInterpolator(OvershootInterpolator())
            .scaleX(scale)
            .scaleY(scale)
            .withEndAction {
                whenStarted { onAnimationEnd() }
            }
            .start()
    }

    private fun playLockAnimation(onLockEndAnimated: () -> Unit) {
        val lockImage = binding.animatedImage
        // The sign of speed gives the direction; progress is compared exactly with 0f.
        val isPlayingForward = lockImage.speed >= 0f
        val isAtStart = lockImage.progress == 0f
        // Play forward from the start frame, otherwise play backward
        if (isPlayingForward && !isAtStart || !isPlayingForward && isAtStart) {
            lockImage.reverseAnimationSpeed()
        }
        // Any earlier run is stopped before the new listener is added, so that run's end is not
        // delivered to this call's callback.
        lockImage.cancelAnimation()
        // A new listener is added on every call and removes itself once its run ends or is
        // cancelled, so earlier callbacks do not fire again on later runs.
        lockImage.addAnimatorListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                lockImage.removeAnimatorListener(this)
                whenStarted { onLockEndAnimated() }
            }
            override fun onAnimationCancel(animation: Animator) {
                lockImage.removeAnimatorListener(this)
            }
            override fun onAnimationRepeat(animation: Animator) = Unit
        })
        // Caps the playable range at frame 25, so a forward run stops there rather than at the
        // last frame.
        lockImage.setMaxFrame(25)
        lockImage.playAnimation()
    }

    companion object
}
