/*
 * Shows two free-trial subscription offers, annual and monthly, lets the user pick one, and runs
 * the purchase through BillingManager. Control passes back and forth: the Moxy presenter calls the
 * SubscriptionOfferView methods here, and each of them, inside repeatOnStarted, updates views or
 * queries billingManager and then reports the outcome back to the presenter. The view binding
 * exists only between onCreateView and onDestroyView, so every callback that touches binding
 * depends on the view being alive. The back-press callback lives from onAttach to onDetach and
 * sends back presses to presenter.clearPendingAction.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import analytics.Analytics
import analytics.AnalyticsScreen
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingRepository
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.billing.ProSubscriptionType
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.SubscriptionOfferView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferPresenter
import dialogs.ProcessingDialogBuilder
import databinding.IntroductoryOfferBinding
import app.di.ServiceLocator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.sync2.TrialPromoShowedInteractor
import pin.PinRepository as TrialKeyValueStore
import app.util.SnackbarHelper
import app.util.SpanStyles
import app.util.CoroutineUtils.applyTextGradient as applyGradient
import java.util.Calendar
import java.util.Locale

class IntroductoryOfferScreen : MvpAppCompatFragment(), SubscriptionOfferView {

    private val presenter by moxyPresenter { IntroductoryOfferPresenter() }

    /**
     * Non-null only from onCreateView until onDestroyView; the binding getter below throws
     * IllegalStateException outside that window.
     */
    private var viewBinding: IntroductoryOfferBinding? = null
    private val binding get() = viewBinding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Built when the fragment is constructed. Both key-value wrappers are backed by the same
     * insensitive repository from TermiusStorage.
     */
    private val billingManager = BillingManager(
        ServiceLocator.billingLifecycle,
        BillingRepository(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.ioExecutor
        ),
        TrialKeyValueStore(
            TermiusStorage.getInstance().insensitiveKeyValueRepository
        ),
        TrialPromoShowedInteractor(
            TermiusStorage.getInstance().getInsensitiveKeyValueRepository()
        ),
        Analytics.getInstance()
    )

    /**
     * Lazy because requireContext throws before attach. The dialog is created on first use in
     * showTrialEnd or showLoading and reused after that.
     */
    private val processingDialog by lazy {
        ProcessingDialogBuilder(requireContext())
            .setMessage(R.string.processing_your_purchase)
            .create()
    }

    private fun setUpClickListeners() {
        // The close button does not navigate here; it hands the decision to
        // presenter.showProgress.
        binding.closeButton.setOnClickListener { presenter.showProgress() }

        binding.startTrialButton.setOnClickListener { presenter.sendProSubscriptionType() }

        // Only checks are forwarded and unchecks are ignored, so switching between the two offers
        // produces one presenter call, not two.
        binding.annualOffer.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.selectAnnualTrial()
            }
        }

        binding.monthlyOffer.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.selectMonthlyTrial()
            }
        }
    }

    /**
     * Asks billingManager for the details of both trial products. The presenter receives them only
     * when both are non-null; if either one is missing, presenter.hideProgress is called instead.
     */
    private fun loadIntroductoryOffers() {
        val annualTrial = billingManager.getSubscriptionDetails(
            BillingSubscriptionType.Pro(ProSubscriptionType.AnnualFreeTrial)
        )

        val monthlyTrial = billingManager.getSubscriptionDetails(
            BillingSubscriptionType.Pro(ProSubscriptionType.MonthlyFreeTrial)
        )

        if (annualTrial != null && monthlyTrial != null) {
            presenter.setOfferDetails(annualTrial, monthlyTrial)
        } else {
            presenter.hideProgress()
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Without this check, startActivity would throw ActivityNotFoundException when no app can
        // open the URL. In that case the URL is shown in a dialog instead.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        } else {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    private fun applyTitleGradient() {
        applyGradient(
            binding.title,
            ContextCompat.getColor(requireContext(), R.color.palette_blue),
            ContextCompat.getColor(requireContext(), R.color.palette_green)
        )
    }

    private fun applyWindowInsets() {
        // applyInsetsPadding returns the insets unchanged, so child views still receive them after
        // the root is padded.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyInsetsPadding)
    }

    // Pads the root view with the top and bottom insets, keeping its horizontal padding.
    private fun applyInsetsPadding(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        view.updatePadding(top = topInset, bottom = bottomInset)

        return windowInsets
    }

    override fun showIntroductoryOffer(selectedIntroductoryOffer: IntroductoryOfferPresenter.TrialType) {
        repeatOnStarted {
            // Clearing first resets the group before the presenter's choice is applied. Once
            // setUpClickListeners has run, check() also fires the matching listener, which calls
            // selectAnnualTrial or selectMonthlyTrial again.
            binding.offerGroup.clearCheck()

            val checkedViewId = when (selectedIntroductoryOffer) {
                is IntroductoryOfferPresenter.TrialType.AnnualFreeTrial -> binding.annualOffer.id
                is IntroductoryOfferPresenter.TrialType.MonthlyFreeTrial -> binding.monthlyOffer.id
            }
            binding.offerGroup.check(checkedViewId)
        }
    }

    /**
     * Runs the screen setup: loads the offers, tints the title, and attaches listeners. Calling it
     * again replaces the existing listeners rather than stacking them.
     */
    override fun hideProgress() {
        repeatOnStarted {
            loadIntroductoryOffers()
            applyTitleGradient()
            setUpClickListeners()
        }
    }

    /**
     * Fills the annual offer's text. code is used as the day count for the first line, and the
     * second line carries the yearly and monthly prices, joined by a newline.
     */
    override fun showPurchaseError(code: Int, pricePerYear: String, pricePerMonth: String) {
        repeatOnStarted {
            val daysFree = getString(R.string.introductory_offer_free_days, code)
            val firstCharge = getString(
                R.string.annual_introductory_offer_price,
                pricePerYear,
                pricePerMonth,
            )

            val spannableString = SpannableStringBuilder(daysFree)
                .append("\n${firstCharge}")

            // The first line, daysFree, is passed with a bold StyleSpan so that it is styled apart
            // from the price line.
            val boldedSpannableString = SpanStyles.applier.applySpans(
                spannableString,
                daysFree,
                StyleSpan(Typeface.BOLD)
            )

            binding.annualOffer.text = boldedSpannableString
        }
    }

    override fun showTrialStart(paymentChargeDate: Calendar) {
        repeatOnStarted {
            // The month name always uses englishLocale, whatever the device locale is. For
            // example, a Calendar set to the 5th of March gives "March 5" as the argument.
            val day = paymentChargeDate.get(Calendar.DAY_OF_MONTH)
            val month = paymentChargeDate.getDisplayName(
                Calendar.MONTH,
                Calendar.LONG,
                englishLocale
            )
            binding.firstChargeDate.text = getString(R.string.first_charge_will_be_due_on_date, "$month $day")
        }
    }

    override fun showTrialEnd() {
        repeatOnStarted {
            // The isShowing guard keeps a repeated call from showing the same dialog twice.
            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    /**
     * Builds the monthly offer's text the same way showPurchaseError builds the annual one: a bold
     * day-count line followed by the monthly price.
     */
    override fun showErrorCode(daysNumber: Int, price: String) {
        repeatOnStarted {
            val daysNumberString = getString(R.string.introductory_offer_free_days, daysNumber)
            val spannableString = SpannableStringBuilder(daysNumberString).append(
                "\n${getString(R.string.monthly_introductory_offer_price, price)}"
            )

            val boldedSpannableString = SpanStyles.applier.applySpans(
                spannableString,
                daysNumberString,
                StyleSpan(Typeface.BOLD)
            )

            binding.monthlyOffer.text = boldedSpannableString
        }
    }

    override fun showLoading() {
        repeatOnStarted {
            // Hides the processing dialog only if it is currently visible; the dialog is kept for
            // later reuse.
            if (processingDialog.isShowing) {
                processingDialog.hide()
            }
        }
    }

    override fun showProSubscription(subscriptionType: BillingSubscriptionType.Pro) {
        repeatOnStarted {
            // If the trial has already been used, the purchase flow is skipped and the presenter
            // shows the offers again.
            if (billingManager.isTrialUsed()) {
                presenter.showOffers()
                return@repeatOnStarted
            }

            // Purchased results go to acknowledgement, Cancelled results return to the offers, and
            // Error results are reported to the presenter. Any other result is ignored.
            when (
                val purchaseResult = billingManager.purchaseSubscription(
                    requireActivity(),
                    subscriptionType,
                    AnalyticsScreen.Screen.INTRODUCTORY_OFFER.name
                )
            ) {
                is BillingManager.PurchaseResult.Purchased -> {
                    presenter.acknowledgePurchase(purchaseResult.info)
                }

                is BillingManager.PurchaseResult.Cancelled -> {
                    presenter.showOffers()
                }

                is BillingManager.PurchaseResult.Error -> {
                    presenter.showPurchaseError()
                }

                else -> Unit
            }
        }
    }

    override fun showSubscriptionError() {
        repeatOnStarted {
            // Contact us lets the presenter react through hideContent before the dialog is
            // dismissed; Close only dismisses it.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.subscription_not_restored_title)
                .setMessage(R.string.subscription_not_restored)
                .setPositiveButton(R.string.contact_us) { dialog, _ ->
                    presenter.hideContent()

                    dialog.dismiss()
                }
                .setNegativeButton(R.string.close) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun showIntroductoryOfferEnd(paymentChargeDate: Calendar) {
        repeatOnStarted {
            // Passes the charge date to the congratulations destination, wrapped as
            // IntroductoryOfferGranted.Purchased.
            findNavController().navigate(
                IntroductoryOfferScreenDirections.actionToCongratulations(
                    IntroductoryOfferGranted.Purchased(paymentChargeDate)
                )
            )
        }
    }

    override fun showSubscriptionCancelled() {
        repeatOnStarted {
            // Retry leads to retryTrialDateOnFailure, while Failed, NoNetwork, Expired and Unknown
            // all lead to showTrialError. Any other state leaves the screen unchanged.
            when (billingManager.getPurchaseState()) {
                BillingManager.PurchaseState.Retry -> presenter.retryTrialDateOnFailure()
                BillingManager.PurchaseState.Failed,
                BillingManager.PurchaseState.NoNetwork,
                BillingManager.PurchaseState.Expired,
                BillingManager.PurchaseState.Unknown -> presenter.showTrialError()
                else -> Unit
            }
        }
    }

    override fun showAcknowledgeSubscription(purchasedSubscription: AcknowledgeSubscriptionInfo) {
        repeatOnStarted {
            // The boolean decides the next step: true refreshes the trial date, and false asks the
            // presenter to retry it.
            val introductoryOfferAcknowledged =
                billingManager.acknowledgePurchase(purchasedSubscription)
            if (introductoryOfferAcknowledged) {
                presenter.refreshTrialDate()
            } else {
                presenter.retryTrialDate()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as the lifecycle owner. While enabled, a back press goes
        // to clearPendingAction instead of the default back navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.clearPendingAction()
        }

        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        viewBinding = IntroductoryOfferBinding.inflate(inflater, container, false)
        // The insets listener is attached right after inflation, before the root view is returned
        // to the fragment.
        applyWindowInsets()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references once the view is destroyed, so any later binding access
        // throws.
        viewBinding = null
    }

    override fun onDetach() {
        // onBackPressedCallback was set in onAttach, so it is initialized here. It is removed
        // before the fragment is detached.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun showPurchaseSuccess() {
        repeatOnStarted {
            // Shows the billing-services-unavailable message as a long Snackbar anchored to this
            // fragment's view.
            SnackbarHelper.make(
                requireContext(),
                requireView(),
                R.string.billing_services_unavailable_error_message,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showRestoreResult() {
        repeatOnStarted {
            // Opens the support new-request URL through openUrl, which falls back to a dialog when
            // no browser can handle it.
            openUrl(getString(R.string.support_new_request_url))
        }
    }

    override fun setProgressVisible(isVisible: Boolean) {
        // Passes this fragment explicitly to repeatOnStarted and navigates to the survey,
        // forwarding isVisible as the argument.
        repeatOnStarted(this) {
            findNavController().navigate(
                IntroductoryOfferScreenDirections.actionToSurvey(isVisible)
            )
        }
    }

    companion object {

        /**
         * Fixed locale for the month name built in showTrialStart.
         */
        private val englishLocale: Locale = Locale.ENGLISH
    }
}
