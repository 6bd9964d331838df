/*
 * Shows a thank-you screen after a purchase, whose action button gets a click handler only once
 * the presenter reports the purchase as confirmed. Clicks then ask the presenter to check the
 * subscription. The presenter answers through the view callbacks: either opening the login
 * activity in registration mode or closing the screen. The view binding exists only between
 * onCreateView and onDestroyView. The back-press callback exists between onAttach and onDetach and
 * hands back presses to the presenter.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.ThanksForPurchaseSubscriptionView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.presenters.account.ThanksForPurchaseSubscriptionPresenter
import databinding.ThanksForPurchaseSubscriptionBinding
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.LoginActivityArgs

class ThanksForPurchaseSubscriptionScreen : MvpAppCompatFragment(), ThanksForPurchaseSubscriptionView {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep a destroyed
     * view hierarchy.
     */
    private var binding: ThanksForPurchaseSubscriptionBinding? = null

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val presenter: ThanksForPurchaseSubscriptionPresenter by moxyPresenter { ThanksForPurchaseSubscriptionPresenter() }

    private fun setupInsetListeners() {
        // The root's top padding tracks the status bar height, and the bottom container's bottom
        // padding tracks the navigation bar. For example, a 24px status bar gives the root a top
        // padding of 24px.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root) { view, insets ->
            view.setPadding(view.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, view.paddingRight, view.paddingBottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().bottomContainer) { view, insets ->
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
            insets
        }
    }

    /**
     * Throws when called outside the view's lifetime, for example from a callback that runs after
     * onDestroyView.
     */
    private fun getBinding() = binding ?: throw IllegalStateException()

    private fun bindClickListener() {
        // Until this runs, taps on the button do nothing.
        getBinding().actionButton.setOnClickListener(::onButtonClicked)
    }

    override fun onPurchaseConfirmed() {
        repeatOnStarted {
            bindClickListener()
        }
    }

    override fun openRegistrationFlow(isProTrial: Boolean) {
        repeatOnStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "registrationFlowAction"

                // Only isProTrial comes from the presenter; the other builder arguments are fixed.
                val bundle = LoginActivityArgs.Builder(123, true, isProTrial).build().toBundle()
                putExtras(bundle)
            }

            startActivity(intent)
            closeScreen()
        }
    }

    override fun closeScreen() {
        repeatOnStarted {
            // Inclusive pop removes endOfTrialScreen and everything above it. It returns false if
            // endOfTrialScreen is not on the back stack.
            val isNavigatedToBackStackDestination = findNavController().popBackStack(R.id.endOfTrialScreen, true)
            // The flag lands in the saved state of whichever entry is current after the pop.
            findNavController().currentBackStackEntry?.savedStateHandle?.set("CHOOSE_PLAN_RESULT_CODE_KEY", true)

            if (!isNavigatedToBackStackDestination) {
                // When nothing was popped, there is no destination to return to, so the activity
                // ends.
                requireActivity().finish()
            }
        }
    }

    private fun onButtonClicked(view: View) {
        presenter.checkSubscription()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        onBackPressedCallback = onBackPressedDispatcher.addCallback(this) {
            presenter.onCloseClick()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = ThanksForPurchaseSubscriptionBinding.inflate(inflater, container, false)
        setupInsetListeners()

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        // Pairs with the registration in onAttach.
        onBackPressedCallback.remove()

        super.onDetach()
    }
}
