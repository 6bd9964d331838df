/*
 * Shows a purchase-processing screen whose Moxy presenter, built from the subscription info in the
 * navigation arguments, drives it through the view interface: verify the purchase, start
 * processing, fill the progress bar or navigate away. Verification goes through a BillingManager
 * built for each fragment instance from service-locator dependencies, and its boolean result tells
 * the presenter whether to show or hide processing. Once processing starts, a progress callback
 * waits for full progress and a saved-state observer waits for retry results. Each
 * presenter-driven view action is wrapped in repeatOnStarted.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import databinding.ProcessingPurchaseBinding
import app.di.ServiceLocator
import screens.ProcessingPurchaseDirections
import screens.ProcessingPurchaseViewModel
import app.sync2.TrialPromoShowedInteractor
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingRepository
import com.server.auditor.ssh.client.contracts.account.ProcessingPurchaseView
import com.server.auditor.ssh.client.presenters.account.ProcessingPurchasePresenter
import analytics.Analytics
import lifecycle.repeatOnStarted
import insets.InsetsPaddingListener as InsetsListener
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import pin.PinRepository as SubscriptionInfoStorage

class ProcessingPurchaseScreen : MvpAppCompatFragment(), ProcessingPurchaseView {
    private var binding: ProcessingPurchaseBinding? = null

    /**
     * Throws while binding is null, before onCreateView or after onDestroyView, so anything
     * touching the layout must run only while the view exists.
     */
    private val requireBinding: ProcessingPurchaseBinding
        get() = binding ?: throw IllegalStateException()

    /**
     * Holds the navigation arguments; the presenter reads purchasedSubscriptionInfo from them.
     */
    private val viewModel: ProcessingPurchaseViewModel by navArgs()

    private val presenter: ProcessingPurchasePresenter by moxyPresenter {
        ProcessingPurchasePresenter(viewModel.purchasedSubscriptionInfo)
    }

    /**
     * Inside run, this is ServiceLocator.billingLifecycle, which becomes the first BillingManager
     * argument; both storages wrap the same insensitive key-value repository.
     */
    private val purchaseInteractor: BillingManager = ServiceLocator.billingLifecycle.run {
        val billingRepository = BillingRepository(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.ioExecutor
        )

        BillingManager(
            this,
            billingRepository,
            SubscriptionInfoStorage(TermiusStorage.getInstance().insensitiveKeyValueRepository),
            TrialPromoShowedInteractor(TermiusStorage.getInstance().insensitiveKeyValueRepository),
            Analytics.getInstance()
        )
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Owned by this fragment's lifecycle, so back presses go to the presenter instead of
        // leaving the screen; onDetach removes the callback.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onProcessingStarted()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun verifyPurchase(purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo) {
        repeatOnStarted {
            // True makes the presenter show processing, and false makes it hide processing.
            if (purchaseInteractor.acknowledgePurchase(purchasedSubscriptionInfo)) {
                presenter.showProcessing()
            } else {
                presenter.hideProcessing()
            }
        }
    }

    override fun openSubscriptionScreen() {
        repeatOnStarted {
            NavHostFragment.findNavController(this@ProcessingPurchaseScreen)
                .navigate(ProcessingPurchaseDirections.actionToSubscriptionScreen())
        }
    }

    override fun startProcessing() {
        repeatOnStarted {
            setupProgressCallback()
            startRetryObserving()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = ProcessingPurchaseBinding.inflate(inflater, container, false)
        applyWindowInsets()

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the destroyed view from being held; requireBinding throws
        // from here on.
        binding = null
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun openEndOfTrialScreen() {
        repeatOnStarted(this) {
            NavHostFragment.findNavController(this@ProcessingPurchaseScreen)
                .navigate(ProcessingPurchaseDirections.actionToEndOfTrialOopsScreen())
        }
    }

    override fun completeProgress() {
        repeatOnStarted {
            // Setting 1f fires the callback from setupProgressCallback with exactly 1f, which
            // leads to the completion step.
            requireBinding.progressView.setProgress(1f)
        }
    }

    private fun applyWindowInsets() {
        val insetsListener = InsetsListener(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.root, insetsListener)
    }

    // Re-sends the subscription info whenever a retry result is delivered to this entry.
    private fun observeRetryResult() {
        // With no current back stack entry nothing is observed; the observer lives only as long as
        // the view lifecycle.
        NavHostFragment.findNavController(this)
            .currentBackStackEntry
            ?.let { backStackEntry ->
                backStackEntry.savedStateHandle
                    .getLiveData<Any>("retryLastRequestResultKey")
                    .observe(viewLifecycleOwner) {
                        presenter.resendSubscriptionInfo()
                        // Removing the key clears the stored result, so the same retry value is
                        // not handled again.
                        backStackEntry.savedStateHandle
                            .remove<Any>("retryLastRequestResultKey")
                    }
            }
    }

    private fun startRetryObserving() {
        observeRetryResult()
    }

    private fun setupProgressCallback() {
        // Progress below 1f is ignored; at 1f the callback unregisters itself, so
        // showCompletionAfterDelay runs once for each setup.
        requireBinding.progressView.setCallback { progress ->
            if (progress == 1f) {
                requireBinding.progressView.setCallback(null)
                presenter.showCompletionAfterDelay()
            }
        }
    }

    companion object
}
