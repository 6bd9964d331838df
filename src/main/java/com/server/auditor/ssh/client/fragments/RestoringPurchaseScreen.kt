/*
 * Runs the restore-purchase screen as a Moxy view whose presenter drives it through the view
 * methods below. When the presenter reports the screen as shown, it hooks a progress callback and
 * a retry-result listener. Reaching full progress, a retry result, back presses and the billing
 * state are each turned into presenter calls. The binding is only valid between onCreateView and
 * onDestroyView, so the binding-based methods must run while the view exists.
 */
package com.server.auditor.ssh.client.fragments

import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingRepository
import com.server.auditor.ssh.client.contracts.account.RestoringPurchaseView
import com.server.auditor.ssh.client.presenters.account.RestoringPurchasePresenter
import app.binding.RestoringPurchaseBinding
import app.di.ServiceLocator
import directions.RestoringPurchaseScreenDirections
import insets.InsetsPaddingListener as InsetsListener
import lifecycle.repeatOnStarted
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.sync2.TrialPromoShowedInteractor
import pin.PinRepository as AppBillingState

class RestoringPurchaseScreen : MvpAppCompatFragment(), RestoringPurchaseView {

    private val presenter by moxyPresenter { RestoringPurchasePresenter() }

    /**
     * Built eagerly when the fragment is constructed, from ServiceLocator dependencies. Two of its
     * collaborators each wrap the same insensitive key-value repository.
     */
    private val billingManager: BillingManager = BillingManager(
        ServiceLocator.billingLifecycle,
        BillingRepository(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.ioExecutor
        ),
        AppBillingState(TermiusStorage.getInstance().getInsensitiveKeyValueRepository()),
        TrialPromoShowedInteractor(TermiusStorage.getInstance().getInsensitiveKeyValueRepository()),
        Analytics.getInstance()
    )

    /**
     * Assigned in onAttach and removed in onDetach, so the callback lives exactly as long as the
     * attachment.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private var _binding: RestoringPurchaseBinding? = null
    /**
     * Throws when used before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding: RestoringPurchaseBinding
        get() = _binding ?: throw IllegalStateException()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner. A back press is reported to the
        // presenter as an empty restore instead of running the default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onRestoreEmpty()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RestoringPurchaseBinding.inflate(inflater, container, false)

        setupWindowInsets()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun openSubscriptionScreen() = repeatOnStarted {
        findNavController().navigate(RestoringPurchaseScreenDirections.actionToSubscriptionScreen())
    }

    override fun openEndOfTrialScreen() = repeatOnStarted(this) {
        findNavController().navigate(RestoringPurchaseScreenDirections.actionToEndOfTrialOopsScreen())
    }

    override fun onScreenShown() = repeatOnStarted {
        observeProgress()
        startObservingRetry()
    }

    override fun completeProgress() = repeatOnStarted {
        binding.progressView.setProgress(1F)
    }

    /**
     * The state is read inside lifecycleScope. Cancelled and the four failure states map to
     * presenter calls, and every other state, such as a success, leaves the screen as it is.
     */
    override fun checkBillingState() { lifecycleScope.launch {
        when (billingManager.getPurchaseState()) {
            BillingManager.PurchaseState.Cancelled -> {
                presenter.showRestoreCancelled()
            }
            BillingManager.PurchaseState.Error,
            BillingManager.PurchaseState.Failed,
            BillingManager.PurchaseState.NotFound,
            BillingManager.PurchaseState.Unavailable -> {
                presenter.showRestoreFailed()
            }
            else -> {
            }
        }
    } }

    private fun observeRetryResult() {
        val currentBackStackEntry = findNavController().currentBackStackEntry
        // Another screen can put a Boolean under this key on this entry's savedStateHandle. Any
        // value it puts there, true or false, restarts the restore.
        currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(RETRY_LAST_REQUEST_RESULT_KEY)?.observe(viewLifecycleOwner) {

            presenter.startRestore()

            // Removing the key keeps a later observation from replaying the same result and
            // restarting the restore again.
            currentBackStackEntry.savedStateHandle.remove<Boolean>(RETRY_LAST_REQUEST_RESULT_KEY)
        }
    }

    private fun setupWindowInsets() {
        val insetsListener = InsetsListener(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsListener)
    }

    private fun startObservingRetry() {
        observeRetryResult()
    }

    private fun observeProgress() {
        binding.progressView.setCallback(::onProgressChanged)
    }

    /**
     * The value is compared exactly with 1F, which is the value completeProgress sets.
     */
    private fun onProgressChanged(progress: Float) {
        val progressViewCompletedValue = 1F
        if (progress == progressViewCompletedValue) {
            // The callback is cleared before the presenter call, so reaching 1F triggers
            // showRestoreDelayed at most once per observeProgress registration.
            binding.progressView.setCallback(null)
            presenter.showRestoreDelayed()
        }
    }

    companion object {
        private const val RETRY_LAST_REQUEST_RESULT_KEY = "retryLastRequestResultKey"
    }
}
