/*
 * Shows the free-for-students introductory offer and acts as the Moxy view for
 * IntroductoryOfferFreeForStudentsPresenter. Button clicks, back presses, activity results and
 * retry results from other screens are all forwarded to the presenter, which drives the screen
 * back through the LinkGitHubAccountView callbacks. Linking an account starts
 * LinkGitHubAccountActivity through activityResultLauncher, and the result code it returns selects
 * the next presenter call. Each view callback runs its UI work through launchInLifecycleScope and
 * reaches views only through binding. The flow ends either by navigating to another screen or by
 * finishing the host activity with a result.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.LinkGitHubAccountView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferFreeForStudentsPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import databinding.IntroductoryOfferFreeForStudentsBinding
import coroutines.launchInLifecycle as launchInLifecycleScope
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.util.SnackbarHelper

class IntroductoryOfferFreeForStudentsScreen : MvpAppCompatFragment(), LinkGitHubAccountView {

    private val presenter by moxyPresenter { IntroductoryOfferFreeForStudentsPresenter() }

    /**
     * Set in onAttach and removed in onDetach, so it exists only while the fragment is attached.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private var _binding: IntroductoryOfferFreeForStudentsBinding? = null

    /**
     * The binding is non-null only from inflation in onCreateView until onDestroyView, and this
     * getter throws IllegalStateException if it is read outside that window.
     */
    private val binding
        get() = _binding ?: throw IllegalStateException()

    // Result codes reported back by LinkGitHubAccountActivity
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            // Only these four codes have a branch, and any other result code is ignored with no
            // presenter call.
            99 -> presenter.obtainEducationOffer()
            Activity.RESULT_CANCELED -> presenter.resetButtons()
            -2 -> presenter.onGitHubAccessDenied()
            -99 -> presenter.onUnknownError()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is registered with this fragment as lifecycle owner and enabled at once, so
        // system back presses while it is active go to presenter.onBackPressed instead of the
        // default back handling.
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

        // Inflated with attachToParent set to false, because the fragment manager adds the
        // returned root to the container itself.
        _binding = IntroductoryOfferFreeForStudentsBinding.inflate(inflater, container, false)

        // The insets listener needs the binding root, so it can be installed only after inflation.
        applyWindowInsets()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the view hierarchy be released while the fragment instance
        // lives on.
        _binding = null
    }

    override fun onDetach() {
        // Removed before super.onDetach, so no back press can reach the presenter once the
        // fragment is detached.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    /**
     * Part of the view contract, so the presenter decides when click listeners and retry observers
     * are installed, not onCreateView.
     */
    override fun initView() {
        launchInLifecycleScope {
            setupClickListeners()
            observeResults()
        }
    }

    override fun closeFlowWithResult(resultCode: Int) {
        launchInLifecycleScope {
            requireActivity().apply {
                // Finishing the host activity ends the whole flow and hands resultCode to whatever
                // started that activity, rather than just popping this fragment.
                setResult(resultCode)
                finish()
            }
        }
    }

    override fun openLinkGitHubAccountSitePage(email: String) {
        launchInLifecycleScope {
            val intent = Intent(requireActivity(), LinkGitHubAccountActivity::class.java)

            // The email is passed under this literal key, so the receiving activity can read it
            // only by using the exact same string.
            intent.putExtra(
                "LINK_GITHUB_ACCOUNT_USER_EMAIL_EXTRA",
                email
            )

            // Launching through the registered launcher routes the activity's result code into the
            // when block above.
            activityResultLauncher.launch(intent)
        }
    }

    override fun setLinkGitHubAccountButtonEnabled(enabled: Boolean) {
        launchInLifecycleScope {
            binding.linkAccountButton.isEnabled = enabled
        }
    }

    override fun setLinkGitHubAccountButtonState(buttonState: ProgressButton.ButtonState) {
        launchInLifecycleScope {
            // Maps each of the three ProgressButton states onto its setter, and the skip button
            // below uses the same mapping.
            when (buttonState) {
                ProgressButton.ButtonState.Complete -> binding.linkAccountButton.setCompleteButtonState()
                ProgressButton.ButtonState.Default -> binding.linkAccountButton.setDefaultButtonState()
                ProgressButton.ButtonState.Indeterminate -> binding.linkAccountButton.setIndeterminateButtonState()
            }
        }
    }

    override fun setSkipButtonEnabled(enabled: Boolean) {
        launchInLifecycleScope {
            binding.skipButton.isEnabled = enabled
        }
    }

    override fun setSkipButtonState(buttonState: ProgressButton.ButtonState) {
        launchInLifecycleScope {
            when (buttonState) {
                ProgressButton.ButtonState.Complete -> binding.skipButton.setCompleteButtonState()
                ProgressButton.ButtonState.Default -> binding.skipButton.setDefaultButtonState()
                ProgressButton.ButtonState.Indeterminate -> binding.skipButton.setIndeterminateButtonState()
            }
        }
    }

    override fun showLinkGitHubAccountAccessDeniedErrorMessage() {
        launchInLifecycleScope {
            showSnackbar(getString(R.string.link_github_account_access_denied_error_message))
        }
    }

    override fun showUnknownErrorMessage() {
        launchInLifecycleScope {
            showSnackbar(getString(R.string.unexpected_error))
        }
    }

    override fun navigateToCongratulationsScreen(introductoryOfferGranted: IntroductoryOfferGranted) {
        launchInLifecycleScope {
            val direction =
                IntroductoryOfferFreeForStudentsDirections.actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferCongratulationsScreen(
                    introductoryOfferGranted
                )
            // The congratulations screen receives introductoryOfferGranted as its navigation
            // argument.
            findNavController().navigate(direction)
        }
    }

    override fun navigateToNetworkErrorScreen() {
        launchInLifecycleScope {
            val direction =
                IntroductoryOfferFreeForStudentsDirections.actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferNetworkErrorScreen()

            findNavController().navigate(direction)
        }
    }

    override fun navigateToErrorScreen() {
        launchInLifecycleScope {
            val direction =
                IntroductoryOfferFreeForStudentsDirections.actionIntroductoryOfferFreeForStudentsScreenToIntroductoryOfferServiceUnavailableScreen()

            findNavController().navigate(direction)
        }
    }

    private fun observeResults() {
        observeNetworkErrorResult()
        observeUnavailableResult()
    }

    private fun setupClickListeners() {
        binding.linkAccountButton.setOnClickListener {
            presenter.onLinkGitHubAccountClicked()
        }

        binding.skipButton.setOnClickListener {
            presenter.onObtainFreeTrialClicked()
        }
    }

    private fun applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyInsets)
    }

    /**
     * Top padding follows the system bars and bottom padding follows only the keyboard, so with
     * the keyboard closed the bottom padding is 0. For example, a 24px status bar and a 300px
     * keyboard give a top of 24 and a bottom of 300, and left and right padding are left
     * untouched.
     */
    private fun applyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        with(insets) {
            val systemBar = getInsets(WindowInsetsCompat.Type.systemBars())
            val keyboard = getInsets(WindowInsetsCompat.Type.ime())

            view.updatePadding(
                top = systemBar.top,
                bottom = keyboard.bottom
            )
        }

        // The insets are returned unchanged rather than consumed.
        return insets
    }

    private fun observeNetworkErrorResult() {
        // If there is no current back stack entry, the safe calls skip registration and this retry
        // is never observed.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->

            savedStateHandle.getLiveData<Unit>(
                "INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY"
            ).observe(viewLifecycleOwner) {
                presenter.onContinueClicked()
                // Removing the value after handling it keeps the same retry from triggering
                // onContinueClicked again when the LiveData is observed anew, such as after the
                // view is recreated.
                savedStateHandle.remove<Unit>("INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY")
            }
        }
    }

    private fun observeUnavailableResult() {
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->

            savedStateHandle.getLiveData<Unit>(
                "INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY"
            ).observe(viewLifecycleOwner) {
                // Both retry keys lead to the same presenter call, so the presenter cannot tell
                // which error screen the retry came from.
                presenter.onContinueClicked()
            }
            savedStateHandle.remove<Unit>("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY")
        }
    }

    private fun showSnackbar(message: String) {
        launchInLifecycleScope {
            SnackbarHelper.make(
                requireContext(),
                requireView(),
                message,
                0
            ).show()
        }
    }
}
