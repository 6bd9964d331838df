/*
 * Builds the account screen as a Moxy MVP view: the fragment forwards clicks, back presses,
 * activity results and lifecycle events to AccountStartScreenPresenter, and the presenter calls
 * back through AccountStartContract to redraw the subscription card, toolbar, email, 2FA and
 * pro-mode items or to open other flows. Most contract methods wrap their body in repeatOnCreated
 * and reach views through binding(), which throws unless the view currently exists. Purchase state
 * is read from a BillingManager owned by the fragment, both when account data loads and when the
 * presenter asks for a billing check. The pro-mode switch depends on the isProEnabled flag, so
 * setProEnabled must run before the switch state is trusted.
 */
package com.server.auditor.ssh.client.navigation.account

import analytics.Analytics
import analytics.AnalyticsScreen
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.billing.BillingManager.PurchaseState
import com.server.auditor.ssh.client.billing.BillingRepository
import com.server.auditor.ssh.client.contracts.account.AccountStartContract
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.models.SubscriptionHelper
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.TwoFactorAuthFlowArgs
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.presenters.account.AccountStartScreenPresenter
import com.server.auditor.ssh.client.widget.TeamOnlineWidget
import app.di.ServiceLocator
import databinding.AccountStartScreenBinding
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import pin.PinRepository
import app.sync2.TrialPromoShowedInteractor
import navargs.LoginActivityArgs
import app.util.SnackbarHelper
import extensions.getAttributeColor as resolveThemeColor

/**
 * Acts as the presenter's view and as the listener for AccountStartNavigator, which is built in
 * initToolbar from the toolbar's right button.
 */
class AccountStartScreen : MvpAppCompatFragment(), AccountStartContract,
    AccountStartNavigator.Listener {

    /**
     * Non-null only between onCreateView and onDestroyView; read it through binding() so a missing
     * view fails loudly instead of silently.
     */
    private var binding: AccountStartScreenBinding? = null
    /**
     * Created in initToolbar and told to clean up in onDestroyView; stays null until the presenter
     * asks for account data, so every use is null-safe.
     */
    private var accountNavigator: AccountStartNavigator? = null
    /**
     * Assigned in onAttach and removed in onDetach, so it exists only while the fragment is
     * attached.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Gates the pro-mode switch: when false, the switch cannot be turned on and taps are reported
     * through presenter.onProSwitchDisabled instead.
     */
    private var isProEnabled = true

    /**
     * Built in the property initializer, so ServiceLocator and TermiusStorage must already be set
     * up when the fragment is instantiated; each fragment instance gets its own BillingManager.
     */
    private val billingInteractor = BillingManager(
        ServiceLocator.billingLifecycle,
        BillingRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.ioExecutor),
        PinRepository(TermiusStorage.getInstance().preferences),
        TrialPromoShowedInteractor(TermiusStorage.getInstance().insensitiveKeyValueRepository),
        Analytics.getInstance()
    )

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is created. This one ignores its result; openBackupAndSync
     * launches through it.
     */
    private var accountDeletionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * showChangePassword launches through this launcher, so the change-password flow's result code
     * goes to presenter.onEmailChanged.
     */
    private val changeEmailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onEmailChanged(result.resultCode)
    }

    /**
     * showChangeEmail launches through this launcher, so the change-email flow's result code goes
     * to presenter.onVerifyEmailResult.
     */
    private val verifyEmailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onVerifyEmailResult(result.resultCode)
    }

    /**
     * openAccountLogout launches through this launcher, so the logout flow's result code goes to
     * presenter.onTwoFactorResult.
     */
    private val twoFactorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onTwoFactorResult(result.resultCode)
    }

    /**
     * launchTwoFactor launches RequireTwoFactorAuthActivity through this launcher, so the 2FA
     * result code goes to presenter.onBillingResult.
     */
    private val billingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onBillingResult(result.resultCode)
    }

    /**
     * The lazy colors, icons and text need a Context, so they may only be read while the fragment
     * is attached; each is resolved once and then cached.
     */
    private val colorInactive: Int by lazy {
        requireContext().resolveThemeColor(R.attr.colorInactive)
    }

    private val colorRed: Int by lazy {
        ContextCompat.getColor(requireContext(), R.color.palette_red_dark)
    }

    private val syncIcon by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_sync)
    }

    private val threeDotsIcon by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_three_dots)
    }

    private val profileSubtitle by lazy {
        getString(R.string.account_profile_subtitle)
    }

    /**
     * Rotates the toolbar's right button from 0 to -360 degrees, which is one full
     * counter-clockwise turn. It is created lazily from whatever binding exists on first use.
     */
    private val rotationAnimator by lazy {
        ObjectAnimator.ofFloat(binding().toolbarLayout.actionBarCustomRightButton, "rotation", 0f, -360f)
    }

    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView, so view code must
     * run only while the view exists.
     */
    private fun binding(): AccountStartScreenBinding {
        return binding ?: throw IllegalStateException()
    }

    /**
     * Moxy's delegate creates the presenter and hands the same instance to every call site in this
     * fragment.
     */
    private val presenter by moxyPresenter {
        AccountStartScreenPresenter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with the fragment as lifecycle owner, so the system back
        // press reaches presenter.onBackPressed while the fragment is active, and the presenter
        // decides whether to leave.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDetach() {
        // Removing the callback on detach keeps a detached fragment from handling the activity's
        // back presses.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout comes from view binding, so the view returned by the superclass is ignored.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = AccountStartScreenBinding.inflate(inflater, container, false)
        return binding().root
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroyView() {
        // The navigator is told to clean up before the views it holds are torn down; binding is
        // cleared last so that super.onDestroyView still runs with the binding set.
        accountNavigator?.onDestroy()
        super.onDestroyView()
        binding = null
    }

    /**
     * Runs only after the presenter calls loadAccountData. It wires the toolbar back button and
     * the right button, then calls onToolbarReady so the presenter can fill the toolbar once its
     * listeners exist.
     */
    private fun initToolbar() = repeatOnCreated {
        with(binding().toolbarLayout) {
            // The navigator gets the right button as its anchor and this fragment as its Listener.
            accountNavigator = AccountStartNavigator(actionBarCustomRightButton, this@AccountStartScreen)

            backButton.setOnClickListener { presenter.onBackPressed() }
            // hideLoading sets this same listener again after a sync, because showUpgradeButton
            // replaces it with a no-op while syncing.
            actionBarCustomRightButton.setOnClickListener { presenter.onSyncClick() }

            actionBarCustomRightButton.visibility = View.VISIBLE
            presenter.onToolbarReady()
        }
    }

    private fun initClickListeners() {
        with(binding()) {
            manageSubscriptionButton.setOnClickListener { presenter.onManageSubscriptionClick() }
            verifyEmailItem.setOnClickListener { presenter.onVerifyEmailClick() }
            change2faStateItem.setOnClickListener { presenter.onChange2faClick() }
            // Pro mode is wired separately because both the row and the switch need listeners that
            // respect isProEnabled.
            initProSwitch()
            changeEmailItem.setOnClickListener { presenter.onChangeEmailClick() }
            logoutItem.setOnClickListener { presenter.onLogoutClick() }
            changePasswordItem.setOnClickListener { presenter.onChangePasswordClick() }
            backupAndSyncItem.setOnClickListener { presenter.onSubscribeClick() }
            upgradeButtonLayout.setOnClickListener { presenter.onUpgradeClick() }
        }
    }

    private fun observeUserType() {
        // Observing with viewLifecycleOwner ends the observation when the view is destroyed, so no
        // callback reaches a null binding; each emitted user type is forwarded to the presenter.
        presenter.observeUserType().observe(viewLifecycleOwner) { userType ->
            presenter.onUserTypeChanged(userType)
        }
    }

    private fun initProSwitch() {
        // Tapping the row goes through toggleProSwitch, so it follows the same isProEnabled rule
        // as tapping the switch itself.
        binding().proModeItem.setOnClickListener { toggleProSwitch() }
        // The listener also fires when code changes isChecked, for example from toggleProSwitch,
        // setProEnabled or setProSwitchChecked, as long as the state actually changes.
        binding().proModeSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isProEnabled) {
                presenter.onProSwitchChanged(isChecked)
            } else if (isChecked) {
                // Reverting the switch calls this listener again with isChecked false; with
                // isProEnabled still false neither branch matches, so there is no loop and only
                // one onProSwitchDisabled call.
                buttonView.isChecked = false
                presenter.onProSwitchDisabled()
            }
        }
    }

    private fun toggleProSwitch() {
        if (isProEnabled) {
            // Flipping isChecked fires the change listener, which then reports the new value
            // through presenter.onProSwitchChanged.
            binding().proModeSwitch.isChecked = !binding().proModeSwitch.isChecked
        } else {
            presenter.onProSwitchDisabled()
        }
    }

    private fun setProEnabled(enabled: Boolean) {
        // The flag is set before the switch is unchecked, so the listener sees isProEnabled false
        // and does not report the forced uncheck to the presenter.
        isProEnabled = enabled
        if (!enabled) {
            binding().proModeSwitch.isChecked = false
            // Only the disabled case changes the label, adding the upgrade icon as its end
            // drawable; enabling leaves the label as it is.
            binding().proModeLabel.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.upgrade_pro_icon),
                null
            )
        }
    }

    /**
     * Shows only the largest non-zero unit reported by SubscriptionHelper. For example, days 0,
     * hours 5 and minutes 30 gives amount 5 with the hours plural label. If every unit is zero or
     * below, it returns the trial-expired or expired text instead of a count.
     */
    private fun buildExpireText(period: SubscriptionPeriod, isTrial: Boolean): String {
        val days = SubscriptionHelper.days(period)
        val hours = SubscriptionHelper.hours(period)
        val minutes = SubscriptionHelper.minutes(period)

        val (amount, label) = when {
            // The quantity selects the plural form, so "1 day" and "3 days" get different labels.
            days > 0 -> days to resources.getQuantityString(R.plurals.expire_days_label, days)
            hours > 0 -> hours to resources.getQuantityString(R.plurals.expire_hours_label, hours)
            minutes > 0 -> minutes to resources.getQuantityString(R.plurals.expire_minutes_label, minutes)
            else -> return if (isTrial) getString(R.string.trial_expired) else getString(R.string.expired)
        }

        // The early return inside the when skips this step for expired periods.
        return buildSubscriptionTimeLeft(amount, label, isTrial)
    }

    private fun startSyncAnimation() = repeatOnCreated {
        with (binding().toolbarLayout.actionBarCustomRightButton) {
            setImageDrawable(syncIcon)
            rotationAnimator.run {
                // The rotation repeats without end until stopSyncAnimation calls end(); each turn
                // takes 1000 ms.
                repeatCount = ObjectAnimator.INFINITE
                duration = 1000L
                start()
            }
        }
    }

    private fun stopSyncAnimation() = repeatOnCreated {
        with (rotationAnimator) {
            // end() moves the button to the final value of -360 degrees, which looks the same as
            // 0, so the button does not stay tilted before the three-dots icon returns.
            end()
            binding().toolbarLayout.actionBarCustomRightButton.setImageDrawable(threeDotsIcon)
        }
    }

    /**
     * The contract methods below only delegate to the activity or to the presenter, each inside
     * repeatOnCreated like the rest of the view calls.
     */
    override fun finishActivity() = repeatOnCreated { requireActivity().finish() }

    override fun performChange2faClick() = repeatOnCreated { presenter.onChange2faClick() }

    override fun performChangeEmailClick() = repeatOnCreated { presenter.onChangeEmailClick() }

    override fun refreshPresenter() = repeatOnCreated { presenter.onRefresh() }

    /**
     * Order matters: the toolbar and click listeners are set before the billing check and the
     * user-type observation can make the presenter redraw. observeBillingState is a suspend
     * function, so the repeatOnCreated block here runs as a suspend lambda.
     */
    override fun loadAccountData() = repeatOnCreated {
        initToolbar()
        initClickListeners()
        observeBillingState()
        observeUserType()
    }

    /**
     * Shows the upgrade button with its animated drawable, hides the manage and one-line info
     * views, and enables pro mode. The subscription label shows the email, or the profile subtitle
     * when email is null.
     */
    override fun showSubscriptionDisabled(email: String?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            // The card-drawing methods below share this email-or-subtitle fallback for the status
            // label.
            subscriptionStatusLabel.text = email ?: profileSubtitle
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    /**
     * The button is re-enabled every time, undoing the disable done by checkBillingState. Its
     * click listener is attached only when the button is shown.
     */
    override fun setRestoreVisible(visible: Boolean) = repeatOnCreated {
        with(binding().restoreSubscriptionButton) {
            this.visibility = if (visible) View.VISIBLE else View.GONE
            this.isEnabled = true
            if (visible) this.setOnClickListener { presenter.onRestoreClick() }
        }
    }

    override fun showRestoreSubscriptionError() = repeatOnStarted {
        // The snackbar is skipped when the fragment has no view; the restore button is re-enabled
        // either way, closing the disable started in checkBillingState.
        view?.let { view ->
            SnackbarHelper.showErrorResource(
                requireContext(),
                view,
                R.string.error_restore_subscription,
                0
            ).show()
        }
        // Unlike the other snackbar methods, this one runs under repeatOnStarted.
        binding().restoreSubscriptionButton.isEnabled = true
    }

    /**
     * Together with showRestoreSubscriptionError and showNoSubscriptionSnackbar, these are the
     * restore outcomes that turn the restore button back on.
     */
    override fun showAlreadyPurchased() = repeatOnCreated {
        view?.let { view ->
            SnackbarHelper.showInfo(
                requireContext(),
                view,
                R.string.subscription_purchased_already,
                0
            ).show()
        }
        binding().restoreSubscriptionButton.isEnabled = true
    }

    override fun showNoSubscriptionSnackbar() = repeatOnCreated {
        view?.let { view ->
            SnackbarHelper.showInfo(
                requireContext(),
                view,
                R.string.no_subscription_found_snackbar,
                0
            ).show()
        }
        binding().restoreSubscriptionButton.isEnabled = true
    }

    /**
     * isTrial drives the whole card: a trial shows the upgrade button and keeps pro mode enabled,
     * while a non-trial shows the manage button and calls setProEnabled(false), which unchecks the
     * switch and adds the upgrade icon.
     */
    override fun showSubscriptionState(email: String?, isTrial: Boolean) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = if (isTrial) View.GONE else View.VISIBLE
            upgradeButtonLayout.visibility = if (isTrial) View.VISIBLE else View.GONE
            // The upgrade image's drawable must be an Animatable, or the cast throws.
            if(isTrial) (upgradeAnimationImage.drawable as Animatable).start() else (upgradeAnimationImage.drawable as Animatable).stop()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(isTrial)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    override fun showChangePassword() = repeatOnCreated {
        // The change-password flow goes through changeEmailLauncher, so its result is handled by
        // presenter.onEmailChanged.
        NavigationPopUpWhenLargeActivity.startForResult(
            changeEmailLauncher,
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.ChangePasswordFlow
        )
    }

    override fun showChangeEmail() = repeatOnCreated {
        // The change-email flow goes through verifyEmailLauncher, so its result is handled by
        // presenter.onVerifyEmailResult.
        NavigationPopUpWhenLargeActivity.startForResult(
            verifyEmailLauncher,
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.ChangeEmailFlow
        )
    }

    override fun showErrorSnackbar(errorMessage: String) = repeatOnCreated {
        view?.let { view ->
            SnackbarHelper.showError(view.context, view, errorMessage, 0).show()
        }
    }

    /**
     * The date is not displayed here; it is handed back to the presenter through onSyncDate.
     */
    override fun showSyncDate(syncDate: String) = repeatOnCreated { presenter.onSyncDate(syncDate) }

    /**
     * Ends the sync state started by showUpgradeButton: it stops the rotation, restores the right
     * button's sync click, and re-enables the backup item in red.
     */
    override fun hideLoading() = repeatOnCreated {
        stopSyncAnimation()
        binding().toolbarLayout.actionBarCustomRightButton.setOnClickListener { presenter.onSyncClick() }
        binding().backupAndSyncItem.isEnabled = true
        binding().backupAndSyncItem.setTextColor(colorRed)
    }

    override fun openBillingDetails(uri: Uri?) = repeatOnCreated {
        openUrl(uri.toString())
    }

    /**
     * REQUEST_CODE is passed as the second argument here, while openOnboardingAt passes the page
     * index in that same position.
     */
    override fun openOnboarding() = repeatOnCreated {
        OnboardingActivity.start(requireActivity(), REQUEST_CODE)
    }

    override fun openOnboardingAt(index: Int) = repeatOnCreated {
        OnboardingActivity.start(requireActivity(), index)
    }

    /**
     * The router activity chooses its screen from the intent action; the launch uses
     * accountDeletionLauncher, whose result is ignored.
     */
    override fun openBackupAndSync() = repeatOnCreated {
        val intent = Intent(activity, NavigationRouterActivity::class.java)
        intent.action = "backUpAndSyncDevicesScreen"
        accountDeletionLauncher.launch(intent)
    }

    override fun showSnackbar(message: String) = repeatOnCreated {
        view?.let { view ->
            SnackbarHelper.showSuccess(view.context, view, message, 0).show()
        }
    }

    /**
     * avatarIndex must be a valid index into TeamOnlineWidget.avatarResources, or the lookup
     * throws.
     */
    override fun showTeamOnlineAvatar(avatarIndex: Int, firstLetter: String) = repeatOnCreated {
        with(binding().toolbarLayout) {
            // The initial letter is made visible over the avatar image.
            avatar.setActualImageResource(TeamOnlineWidget.avatarResources[avatarIndex])
            this.firstLetter.text = firstLetter
            this.firstLetter.visibility = View.VISIBLE
        }
    }

    /**
     * Hides both subscription buttons and shows the one-line info label in the input-field text
     * color, filled with the owner's name.
     */
    override fun showTeamManager(email: String?, ownerName: String) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.GONE
            (upgradeAnimationImage.drawable as Animatable).stop()
            oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            oneLineSubscriptionInfoLabel.setTextColor(
                requireContext().resolveThemeColor(
                    R.attr.inputFieldTextColor
                )
            )
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            oneLineSubscriptionInfoLabel.text = getString(R.string.new_team_manager_info_format, ownerName)
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    override fun showTeamManagerInfo(email: String?, ownerName: String) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.GONE
            (upgradeAnimationImage.drawable as Animatable).stop()
            oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            oneLineSubscriptionInfoLabel.setTextColor(
                requireContext().resolveThemeColor(
                    R.attr.inputFieldTextColor
                )
            )
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            oneLineSubscriptionInfoLabel.text = getString(R.string.new_team_manager_info_format, ownerName)
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    /**
     * Shows the remaining time when a period is given; a null period clears and hides the expiry
     * label. buildExpireText is called with isTrial true, so the trial suffix and trial-expired
     * wording apply here.
     */
    override fun showActiveSubscription(email: String?, period: SubscriptionPeriod?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            restoreSubscriptionButton.visibility = View.VISIBLE
            // The text and visibility are set together, so a hidden label never keeps an old
            // expiry string.
            if (period != null) {
                expireInfoLabel.text = buildExpireText(period, true)
                expireInfoLabel.visibility = View.VISIBLE
            } else {
                expireInfoLabel.text = null
                expireInfoLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Same layout as showActiveSubscription, except that the restore button's visibility is left
     * as it was.
     */
    override fun showTrialSubscription(email: String?, period: SubscriptionPeriod?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            if (period != null) {
                expireInfoLabel.text = buildExpireText(period, true)
                expireInfoLabel.visibility = View.VISIBLE
            } else {
                expireInfoLabel.text = null
                expireInfoLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the same card as showActiveSubscription, with the restore button shown and the expiry
     * text built with isTrial true.
     */
    override fun showPaidSubscription(email: String?, period: SubscriptionPeriod?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            restoreSubscriptionButton.visibility = View.VISIBLE
            if (period != null) {
                expireInfoLabel.text = buildExpireText(period, true)
                expireInfoLabel.visibility = View.VISIBLE
            } else {
                expireInfoLabel.text = null
                expireInfoLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Hides every subscription action and expiry view while the data loads; pro mode and the
     * restore button are left in their current state.
     */
    override fun showLoadingSubscription() = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.GONE
            (upgradeAnimationImage.drawable as Animatable).stop()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            expireInfoLabel.visibility = View.GONE
            // The loading text takes the place of the email in the status label until a show*
            // method replaces it.
            subscriptionStatusLabel.text = getString(R.string.loading_subscription_info)
        }
    }

    /**
     * Hides both buttons but still starts the upgrade animation on the hidden image.
     */
    override fun showTeamPlan(email: String?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.GONE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    /**
     * The only education card that disables pro mode, so the switch is unchecked and further taps
     * go to presenter.onProSwitchDisabled.
     */
    override fun showEducationSubscription(email: String?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.GONE
            setProEnabled(false)
            restoreSubscriptionButton.visibility = View.VISIBLE
            subscriptionStatusLabel.text = email ?: profileSubtitle
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    /**
     * showEducationActive and showEducationPlan draw the same card: pro mode enabled and the
     * one-line label set to the active-education text.
     */
    override fun showEducationActive(email: String?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            oneLineSubscriptionInfoLabel.text = getString(R.string.education_subscription_active)
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    override fun showEducationPlan(email: String?) = repeatOnCreated {
        with(binding()) {
            manageSubscriptionButton.visibility = View.GONE
            upgradeButtonLayout.visibility = View.VISIBLE
            (upgradeAnimationImage.drawable as Animatable).start()
            oneLineSubscriptionInfoLabel.visibility = View.VISIBLE
            setProEnabled(true)
            subscriptionStatusLabel.text = email ?: profileSubtitle
            oneLineSubscriptionInfoLabel.text = getString(R.string.education_subscription_active)
            expireInfoLabel.visibility = View.GONE
            expireInfoLabel.text = null
        }
    }

    /**
     * The URL comes from buildBillingAddress, which switches format on a null or blank email, and
     * opens through openUrl with its no-browser fallback.
     */
    override fun showBillingAddress(email: String?) = repeatOnCreated {
        val uri = buildBillingAddress(email)
        openUrl(uri)
    }

    override fun openAccountLogout() = repeatOnCreated {
        // The logout flow goes through twoFactorLauncher, so its result is handled by
        // presenter.onTwoFactorResult.
        NavigationPopUpWhenLargeActivity.startForResult(
            twoFactorLauncher,
            requireActivity(),
            NavigationPopUpWhenLargeActivity.NavigationDestination.AccountLogoutFlow
        )
    }

    override fun setEmailTitle(emailAsTitle: String) = repeatOnCreated {
        binding().toolbarLayout.titleText.text = emailAsTitle
    }

    override fun setInfoSubtitle(infoSubtitle: String) = repeatOnCreated {
        binding().toolbarLayout.subtitleText.text = infoSubtitle
    }

    /**
     * Hides the email rows both in the layout and in the navigator's menu, so neither one offers
     * email actions.
     */
    override fun hideEmailItems() = repeatOnCreated {
        with(binding()) {
            verifyEmailItem.visibility = View.GONE
            changeEmailItem.isVisible = false
            accountNavigator?.hideEmail()
        }
    }

    override fun openEndOfTrial() = repeatOnCreated {
        EndOfTrialActivity.start(
            requireActivity(),
            EndOfTrialActivity.Source.PROFILE,
            AnalyticsScreen.ScreenType.PROFILE_SCREEN_GO_PREMIUM
        )
    }

    /**
     * Shows both email rows, sets the verify text, mirrors the option in the navigator menu, and
     * reattaches the verify click listener.
     */
    override fun showVerifyEmailItem() = repeatOnCreated {
        with(binding()) {
            verifyEmailItem.visibility = View.VISIBLE
            changeEmailItem.isVisible = true
            verifyEmailItem.text = getString(R.string.account_verify_email)
            accountNavigator?.showVerifyEmail()
            verifyEmailItem.setOnClickListener { presenter.onVerifyEmailClick() }
        }
    }

    override fun showAccountMenu() = repeatOnCreated {
        accountNavigator?.showMenu()
    }

    /**
     * Started with startActivity, so no result returns to this fragment; REQUEST_CODE only travels
     * inside LoginActivityArgs.
     */
    private fun openRegistration() {
        val intent = Intent(requireContext(), LoginActivity::class.java)
        intent.action = "registrationFlowAction"
        val registrationFlow = LoginActivityArgs.Builder(REQUEST_CODE, true, true)
            .build()
        intent.putExtras(registrationFlow.toBundle())
        startActivity(intent)
    }

    /**
     * The restore button is disabled first; it turns back on only through setRestoreVisible or one
     * of the restore snackbar methods.
     */
    override fun checkBillingState() = repeatOnCreated {
        binding().restoreSubscriptionButton.isEnabled = false
        when(billingInteractor.getPurchaseState()) {
            PurchaseState.Pending -> presenter.onPending()
            PurchaseState.Purchased -> presenter.onPurchasedState()
            // Both NotPurchased and NotFound send the user to registration; any other state goes
            // to presenter.onErrorState.
            PurchaseState.NotPurchased, PurchaseState.NotFound -> openRegistration()
            else -> presenter.onErrorState()
        }
    }

    /**
     * Yes does not close the dialog here; the dialog is passed to
     * presenter.onVerifyEmailConfirmed, and onDialogDismiss is the view call that dismisses a
     * dialog handed back to it. No dismisses directly.
     */
    override fun showVerifyEmailDialog() = repeatOnCreated {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.email_verification)
            .setMessage(R.string.send_email_dialog_message)
            .setPositiveButton(R.string.yes) { dialog, _ ->
                presenter.onVerifyEmailConfirmed(dialog)
            }
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    override fun onDialogDismiss(dialog: DialogInterface) = repeatOnCreated {
        dialog.dismiss()
    }

    /**
     * Hides the 2FA row in the layout and in the navigator menu together, the same pattern as
     * hideEmailItems.
     */
    override fun hideEnable2faItem() = repeatOnCreated {
        with(binding()) {
            change2faStateItem.visibility = View.GONE
            accountNavigator?.hideChange2fa()
        }
    }

    override fun showEnable2fa() = repeatOnCreated {
        with(binding()) {
            change2faStateItem.visibility = View.VISIBLE
            change2faStateItem.text = getString(R.string.account_enable_2fa)
            accountNavigator?.showEnable2fa()
        }
    }

    /**
     * Disable and enable share launchTwoFactor; only the action string differs, and it becomes
     * both the intent action and the flow argument.
     */
    override fun showTwoFactorDisable() = repeatOnCreated {
        launchTwoFactor("actionTwoFactorDisable")
    }

    override fun showTwoFactorEnable() = repeatOnCreated {
        launchTwoFactor("actionTwoFactorEnable")
    }

    override fun setProSwitchChecked(checked: Boolean) = repeatOnCreated {
        // The presenter's value is combined with isProEnabled. For example, checked true with pro
        // disabled leaves the switch off, so a disabled pro mode never shows as on.
        binding().proModeSwitch.apply { isChecked = checked && this@AccountStartScreen.isProEnabled }
    }

    override fun showUpgradeButton() = repeatOnCreated {
        // Start animation
        startSyncAnimation()
        // A no-op listener replaces the sync click so taps during the animation do nothing;
        // hideLoading restores the real listener.
        binding().toolbarLayout.actionBarCustomRightButton.setOnClickListener { /* No-op */ }

        // The backup item is disabled and greyed out until hideLoading turns it back on in red.
        binding().backupAndSyncItem.isEnabled = false
        binding().backupAndSyncItem.setTextColor(colorInactive)
    }

    private fun openUrl(url: String) {
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // resolveActivity returns null when no app can handle the URL; checking first avoids
        // starting an activity that cannot be found and shows a dialog with the URL instead.
        if (webIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(webIntent)
        } else {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * The args bundle carries the action, plus a startDestination extra that points the 2FA
     * activity at its plain destination. The result comes back through billingLauncher.
     */
    private fun launchTwoFactor(action: String) = repeatOnCreated {
        val intent = Intent(context, RequireTwoFactorAuthActivity::class.java)
        intent.action = action
        val pinCodeTimeoutFlow =
            TwoFactorAuthFlowArgs.Builder(action)
                .build()
        intent.putExtras(
            pinCodeTimeoutFlow.toBundle().apply {
                putString("startDestination", "plainTwoFactorAuthDestination")
            }
        )
        billingLauncher.launch(intent)
    }

    /**
     * trim() removes whitespace left by the format around its parts, for example when trialInfo is
     * the empty string for a non-trial period.
     */
    private fun buildSubscriptionTimeLeft(amount: Int, label: String, isTrial: Boolean): String {
        val trialInfo = if (isTrial) getString(R.string.in_trial_suffix) else ""
        return getString(R.string.subscription_time_left, amount, label, trialInfo).trim()
    }

    private suspend fun observeBillingState() {
        // Only PurchaseState.Purchased counts as purchased; Pending, NotFound and every other
        // state go to presenter.onNotPurchased.
        val state = billingInteractor.getPurchaseState() == PurchaseState.Purchased
        if (state) {
            presenter.onPurchased()
        } else {
            presenter.onNotPurchased()
        }
    }

    /**
     * A null, empty or whitespace-only email selects the format without an email; otherwise the
     * email fills the second argument of the with-email format.
     */
    private fun buildBillingAddress(email: String?): String {
        return if (email.isNullOrBlank()) {
            getString(R.string.billing_address_no_email, "https://account.example/")
        } else {
            getString(
                R.string.billing_address_with_email,
                "https://account.example/",
                email
            )
        }
    }

    companion object {
        /**
         * Shared by openOnboarding and openRegistration as the request code in their start
         * arguments.
         */
        const val REQUEST_CODE = 105
    }
}
