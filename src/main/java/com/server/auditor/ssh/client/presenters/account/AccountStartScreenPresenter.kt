/*
 * Runs the account screen. The first attach closes the screen when no one is signed in, and
 * otherwise asks the view to load the account data. Plan details arrive as UserType values through
 * onUserTypeChanged, which maps each variant to one view layout and a subtitle. A sync-now request
 * registers syncResultReceiver with the shared sync helper before starting the profile and bulk
 * sync. The receiver removes itself when the matching result arrives, and onDestroy removes it too
 * if it is still there. The e-mail is read again from the stored API key on every use, so title
 * refreshes after a resume or a verification pick up changes.
 */
package com.server.auditor.ssh.client.presenters.account

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import app.di.DependencyContainer
import androidx.lifecycle.LiveData
import app.account.EmailConfirmInteractor
import app.di.ServiceLocator
import app.history.BulkAccountAccessStore
import app.subscription.UserTypeProvider
import app.sync.EmailConfirmationRequester
import app.sync2.TrialPromoShowedInteractor
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.AccountStartContract
import com.server.auditor.ssh.client.models.UserType
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The account screen: shows the signed-in account's e-mail and plan, syncs the account on demand and
 * sends each action to its flow. The screen closes once the account is signed out.
 */
class AccountStartScreenPresenter : MvpPresenter<AccountStartContract>() {

    private val storage = TermiusStorage.getInstance()
    /**
     * Built once per presenter from the shared storage and the preferences store; it is the source
     * of the LiveData returned by observeUserType.
     */
    private val userTypeProvider = UserTypeProvider(
        storage,
        ServiceLocator.preferencesStore,
        TrialPromoShowedInteractor(storage.insensitiveKeyValueRepository),
        BulkAccountAccessStore(ServiceLocator.preferencesStore)
    )

    /**
     * Re-read on every access. It is null when no API key is stored, and then the title calls
     * below are skipped.
     */
    private val email: String?
        get() = storage.apiKey?.username

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The sign-in check comes first, and the return stops a signed-out screen from starting to
        // load subscription data.
        if (!storage.isLoggedIn) {
            viewState.finishActivity()
            return
        }
        viewState.showLoadingSubscription()
        viewState.loadAccountData()
    }

    fun onToolbarReady() {
        email?.let { viewState.setEmailTitle(it) }
        viewState.showVerifyEmailItem()
        viewState.showEnable2fa()
    }

    fun onResume() {
        // Checking again on every resume closes the screen once the account has been signed out in
        // another flow; otherwise the title is refreshed.
        if (!storage.isLoggedIn) {
            viewState.finishActivity()
        } else {
            email?.let { viewState.setEmailTitle(it) }
        }
    }

    /**
     * Returns the provider's LiveData; no observer is registered in this class.
     */
    fun observeUserType(): LiveData<UserType> = userTypeProvider.getUserTypeLiveData()

    /**
     * Shows the plan: an account with no plan stored (as sign-up leaves it) is on the free plan.
     */
    fun onUserTypeChanged(userType: UserType) {
        // Read once into a local, so every call in the chosen branch gets the same value.
        val email = email
        when (userType) {
            is UserType.Starter, UserType.Undefined -> {
                viewState.showSubscriptionDisabled(email)
                viewState.setInfoSubtitle(getString(R.string.account_plan_free))
            }
            is UserType.ProTrial -> {
                // An expired trial shows the subscription state with true, and a running trial
                // shows its period. The paid branch below does the same with false.
                if (userType.isExpired) viewState.showSubscriptionState(email, true)
                else viewState.showTrialSubscription(email, userType.period)
                viewState.setInfoSubtitle(getString(R.string.account_plan_trial))
            }
            is UserType.Pro -> {
                if (userType.isExpired) viewState.showSubscriptionState(email, false)
                else viewState.showPaidSubscription(email, userType.period)
                viewState.setInfoSubtitle(getString(R.string.account_plan_pro))
            }
            is UserType.TeamOwner, is UserType.BusinessTeamOwner, is UserType.TeamTrialOwner,
            is UserType.TeamTrialWithPro -> {
                viewState.showTeamPlan(email)
                viewState.setInfoSubtitle(getString(R.string.account_plan_team))
            }
            is UserType.TeamMember -> {
                // A missing owner user name is sent as "", so the view always gets a string.
                viewState.showTeamManager(email, userType.ownerUsername.orEmpty())
                viewState.setInfoSubtitle(getString(R.string.account_plan_team))
            }
            is UserType.BusinessTeamMember -> {
                viewState.showTeamManagerInfo(email, userType.ownerUsername.orEmpty())
                viewState.setInfoSubtitle(getString(R.string.account_plan_team))
            }
            is UserType.GitHubStudent ->
                if (userType.isExpired) viewState.showEducationSubscription(email)
                else viewState.showEducationActive(email)
            is UserType.GitHubTeacher ->
                if (userType.isExpired) viewState.showEducationSubscription(email)
                else viewState.showEducationPlan(email)
        }
        // Runs after every branch and follows storage.isProUser, not the UserType received.
        viewState.setProSwitchChecked(storage.isProUser)
    }

    fun onPurchased() = viewState.setRestoreVisible(false)

    fun onNotPurchased() = viewState.setRestoreVisible(false)

    fun onRestoreClick() = viewState.checkBillingState()

    fun onPending() = viewState.showNoSubscriptionSnackbar()

    fun onPurchasedState() = viewState.showAlreadyPurchased()

    fun onErrorState() = viewState.showRestoreSubscriptionError()

    fun onBackPressed() = viewState.finishActivity()

    fun onSyncClick() = viewState.showAccountMenu()

    /**
     * Sync now: the account is fetched and stored, then the vault data synced; a refused key ends the session
     * as any call does.
     */
    fun onRefresh() {
        viewState.showUpgradeButton()
        // The receiver is registered before the sync starts and stays registered until the result
        // with its action arrives.
        syncServiceHelper.addListener(syncResultReceiver)
        syncServiceHelper.startProfileAndBulkSync()
    }

    /**
     * A property initializer, so it is set during construction before any handler runs, even
     * though it is declared after onRefresh.
     */
    private val syncServiceHelper = DependencyContainer.getInstance().syncServiceHelper

    private val syncResultReceiver = object : SyncCallbackResultReceiver {
        override fun onServiceCallback(resultCode: Int, resultData: Bundle) {
            // Results for other actions return early and leave the receiver registered.
            if (resultData.getString("bundle_action") != PROFILE_BULK_SYNC) return
            syncServiceHelper.removeListener(this)
            viewState.hideLoading()
            // 200 and 201 count as synced. 490 shows the server's outdated message, or "" when the
            // bundle lacks it. Any other code shows the network error text.
            when (resultCode) {
                200, 201 -> viewState.showSnackbar(getString(R.string.account_synced))
                490 -> viewState.showErrorSnackbar(resultData.getString("bundle_outdated_message").orEmpty())
                else -> viewState.showErrorSnackbar(getString(R.string.devices_network_error))
            }
        }
    }

    override fun onDestroy() {
        // Removing the receiver here covers a sync whose result never arrived before the presenter
        // ended.
        syncServiceHelper.removeListener(syncResultReceiver)
        super.onDestroy()
    }

    fun onSyncDate(syncDate: String) = viewState.setInfoSubtitle(syncDate)

    fun onManageSubscriptionClick() = viewState.showBillingAddress(email)

    fun onUpgradeClick() = viewState.openEndOfTrial()

    fun onProSwitchChanged(checked: Boolean) {
        // Turning the switch on without Pro resets it to off and opens the end-of-trial screen;
        // turning it off does nothing.
        if (checked && !storage.isProUser) {
            viewState.setProSwitchChecked(false)
            viewState.openEndOfTrial()
        }
    }

    fun onProSwitchDisabled() = viewState.openEndOfTrial()

    fun onVerifyEmailClick() = viewState.showVerifyEmailDialog()

    fun onVerifyEmailConfirmed(dialog: DialogInterface) {
        viewState.onDialogDismiss(dialog)
        presenterScope.launch {
            // The confirmation status request runs on ServiceLocator.ioExecutor, and the coroutine
            // resumes in presenterScope to update the view.
            val code = withContext(ServiceLocator.ioExecutor) {
                EmailConfirmInteractor(
                    EmailConfirmationRequester(ServiceLocator.primarySyncClientFactory, ServiceLocator.networkDispatcher)
                ).fetchEmailConfirmStatus()
            }
            // Any code from 200 to 299, for example 204, counts as sent; anything else shows the
            // network error text.
            if (code in 200..299) viewState.showSnackbar(getString(R.string.email_verification_sent))
            else viewState.showErrorSnackbar(getString(R.string.devices_network_error))
        }
    }

    fun onVerifyEmailResult(resultCode: Int) {
        // Only RESULT_OK refreshes the title from the stored e-mail; other results change nothing.
        if (resultCode == Activity.RESULT_OK) email?.let { viewState.setEmailTitle(it) }
    }

    /**
     * Two-factor is turned off when the account has it on, else turned on.
     */
    fun onChange2faClick() {
        // Reads the stored flag and defaults to false, so a missing key leads to the enable flow.
        if (storage.insensitiveKeyValueRepository.getBoolean(TWO_FACTOR_ENABLED, false)) {
            viewState.showTwoFactorDisable()
        } else {
            viewState.showTwoFactorEnable()
        }
    }

    fun onChangeEmailClick() = viewState.showChangeEmail()

    fun onChangePasswordClick() = viewState.showChangePassword()

    fun onEmailChanged(resultCode: Int) = onVerifyEmailResult(resultCode)

    fun onLogoutClick() = viewState.openAccountLogout()

    fun onSubscribeClick() = viewState.openBackupAndSync()

    /**
     * The two-factor flow has ended.
     */
    fun onBillingResult(resultCode: Int) = onResume()

    /**
     * The sign-out flow has ended: a signed-out account closes the screen.
     */
    fun onTwoFactorResult(resultCode: Int) = onResume()

    /**
     * Resolves strings through the application context, so these calls do not depend on an
     * attached view.
     */
    private fun getString(id: Int): String = TermiusApplication.getAppContext().getString(id)

    private companion object {
        const val TWO_FACTOR_ENABLED = "settingsTwoFactorEnabled"
        const val PROFILE_BULK_SYNC = "action_full_profile_bulk_sync"
    }
}
