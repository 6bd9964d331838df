/*
 * Declares the account screen's view together with its Moxy view state, which forwards each call
 * to the attached views and, through CommandViewState, either keeps it under a tag for views that
 * attach later or delivers it once. Calls that describe what the screen shows go through state,
 * and several of them share a tag so that together they stand for one slot. Navigation, dialogs
 * and snackbars go through once.
 */
package com.server.auditor.ssh.client.contracts.account

import android.content.DialogInterface
import android.net.Uri
import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import moxy.MvpView

/**
 * The account screen: the account's e-mail and plan, and the actions on the account (verify the e-mail,
 * two-factor, change e-mail or password, devices, sign out).
 */
interface AccountStartContract : MvpView {
    /**
     * Every member is mirrored by AccountStartContractViewState below, so a member added here
     * needs an override there, with a tag and a choice between state and once.
     */
    fun loadAccountData()
    fun finishActivity()
    fun setEmailTitle(emailAsTitle: String)
    fun setInfoSubtitle(infoSubtitle: String)
    fun showAccountMenu()
    fun hideEmailItems()
    fun showVerifyEmailItem()
    fun hideEnable2faItem()
    fun showEnable2fa()
    fun setProSwitchChecked(checked: Boolean)
    fun setRestoreVisible(visible: Boolean)
    fun showLoadingSubscription()
    fun showSubscriptionDisabled(email: String?)
    fun showSubscriptionState(email: String?, isTrial: Boolean)
    fun showActiveSubscription(email: String?, period: SubscriptionPeriod?)
    fun showTrialSubscription(email: String?, period: SubscriptionPeriod?)
    fun showPaidSubscription(email: String?, period: SubscriptionPeriod?)
    fun showTeamPlan(email: String?)
    /**
     * ownerName is non-null while email may be null, so a caller must always supply an owner name.
     */
    fun showTeamManager(email: String?, ownerName: String)
    fun showTeamManagerInfo(email: String?, ownerName: String)
    fun showEducationSubscription(email: String?)
    fun showEducationActive(email: String?)
    fun showEducationPlan(email: String?)
    fun showTeamOnlineAvatar(avatarIndex: Int, firstLetter: String)
    fun showUpgradeButton()
    fun hideLoading()
    fun showSyncDate(syncDate: String)
    fun showSnackbar(message: String)
    fun showErrorSnackbar(errorMessage: String)
    fun showRestoreSubscriptionError()
    fun showAlreadyPurchased()
    fun showNoSubscriptionSnackbar()
    fun checkBillingState()
    fun showVerifyEmailDialog()
    fun onDialogDismiss(dialog: DialogInterface)
    fun showTwoFactorEnable()
    fun showTwoFactorDisable()
    fun showChangeEmail()
    fun showChangePassword()
    fun openAccountLogout()
    fun openBackupAndSync()
    fun openBillingDetails(uri: Uri?)
    fun showBillingAddress(email: String?)
    fun openEndOfTrial()
    fun openOnboarding()
    fun openOnboardingAt(index: Int)
}

/**
 * Keeps the last plan shown (one state for all the plan variants), the last of each other state, and
 * delivers dialogs, snackbars and the screens opened once.
 */
class AccountStartContractViewState : CommandViewState<AccountStartContract>(), AccountStartContract {
    /**
     * Loading the account data is kept as state under its own tag, so it is replayed to a view
     * that attaches later.
     */
    override fun loadAccountData() = state("loadAccountData") { it.loadAccountData() }
    /**
     * Finishing is one-shot, so a later attach does not finish the activity again.
     */
    override fun finishActivity() = once("finishActivity") { it.finishActivity() }
    override fun setEmailTitle(emailAsTitle: String) = state("setEmailTitle") { it.setEmailTitle(emailAsTitle) }
    override fun setInfoSubtitle(infoSubtitle: String) = state("setInfoSubtitle") { it.setInfoSubtitle(infoSubtitle) }
    override fun showAccountMenu() = once("showAccountMenu") { it.showAccountMenu() }
    /**
     * hideEmailItems and showVerifyEmailItem share the emailItems tag, so they form one slot and
     * the later call is the one kept.
     */
    override fun hideEmailItems() = state("emailItems") { it.hideEmailItems() }
    override fun showVerifyEmailItem() = state("emailItems") { it.showVerifyEmailItem() }
    /**
     * The two-factor item works the same way: hideEnable2faItem and showEnable2fa share the
     * twoFactorItem tag.
     */
    override fun hideEnable2faItem() = state("twoFactorItem") { it.hideEnable2faItem() }
    override fun showEnable2fa() = state("twoFactorItem") { it.showEnable2fa() }
    override fun setProSwitchChecked(checked: Boolean) = state("setProSwitchChecked") { it.setProSwitchChecked(checked) }
    override fun setRestoreVisible(visible: Boolean) = state("setRestoreVisible") { it.setRestoreVisible(visible) }
    /**
     * From here through showEducationPlan, every plan call, including this loading one, uses the
     * subscription tag. For example, going from loading to showTrialSubscription leaves only the
     * trial state to replay.
     */
    override fun showLoadingSubscription() = state("subscription") { it.showLoadingSubscription() }
    override fun showSubscriptionDisabled(email: String?) = state("subscription") { it.showSubscriptionDisabled(email) }
    override fun showSubscriptionState(email: String?, isTrial: Boolean) = state("subscription") { it.showSubscriptionState(email, isTrial) }
    override fun showActiveSubscription(email: String?, period: SubscriptionPeriod?) = state("subscription") { it.showActiveSubscription(email, period) }
    override fun showTrialSubscription(email: String?, period: SubscriptionPeriod?) = state("subscription") { it.showTrialSubscription(email, period) }
    override fun showPaidSubscription(email: String?, period: SubscriptionPeriod?) = state("subscription") { it.showPaidSubscription(email, period) }
    override fun showTeamPlan(email: String?) = state("subscription") { it.showTeamPlan(email) }
    override fun showTeamManager(email: String?, ownerName: String) = state("subscription") { it.showTeamManager(email, ownerName) }
    override fun showTeamManagerInfo(email: String?, ownerName: String) = state("subscription") { it.showTeamManagerInfo(email, ownerName) }
    override fun showEducationSubscription(email: String?) = state("subscription") { it.showEducationSubscription(email) }
    override fun showEducationActive(email: String?) = state("subscription") { it.showEducationActive(email) }
    override fun showEducationPlan(email: String?) = state("subscription") { it.showEducationPlan(email) }
    /**
     * The avatar has its own tag, so it does not depend on the plan slot.
     */
    override fun showTeamOnlineAvatar(avatarIndex: Int, firstLetter: String) = state("showTeamOnlineAvatar") { it.showTeamOnlineAvatar(avatarIndex, firstLetter) }
    /**
     * showUpgradeButton shares the loading tag with hideLoading, so a later hideLoading takes the
     * upgrade button's place in what is kept, and the other way round.
     */
    override fun showUpgradeButton() = state("loading") { it.showUpgradeButton() }
    override fun hideLoading() = state("loading") { it.hideLoading() }
    /**
     * The sync date is one-shot, unlike the title and subtitle, so a view that attaches after it
     * ran does not get it replayed.
     */
    override fun showSyncDate(syncDate: String) = once("showSyncDate") { it.showSyncDate(syncDate) }
    override fun showSnackbar(message: String) = once("showSnackbar") { it.showSnackbar(message) }
    override fun showErrorSnackbar(errorMessage: String) = once("showErrorSnackbar") { it.showErrorSnackbar(errorMessage) }
    override fun showRestoreSubscriptionError() = once("showRestoreSubscriptionError") { it.showRestoreSubscriptionError() }
    override fun showAlreadyPurchased() = once("showAlreadyPurchased") { it.showAlreadyPurchased() }
    override fun showNoSubscriptionSnackbar() = once("showNoSubscriptionSnackbar") { it.showNoSubscriptionSnackbar() }
    /**
     * checkBillingState goes through as a one-shot command, so the billing check runs on the view
     * once rather than on each attach.
     */
    override fun checkBillingState() = once("checkBillingState") { it.checkBillingState() }
    override fun showVerifyEmailDialog() = once("showVerifyEmailDialog") { it.showVerifyEmailDialog() }
    /**
     * The DialogInterface is captured in the command's lambda and passed on unchanged when the
     * command runs.
     */
    override fun onDialogDismiss(dialog: DialogInterface) = once("onDialogDismiss") { it.onDialogDismiss(dialog) }
    override fun showTwoFactorEnable() = once("showTwoFactorEnable") { it.showTwoFactorEnable() }
    override fun showTwoFactorDisable() = once("showTwoFactorDisable") { it.showTwoFactorDisable() }
    override fun showChangeEmail() = once("showChangeEmail") { it.showChangeEmail() }
    override fun showChangePassword() = once("showChangePassword") { it.showChangePassword() }
    /**
     * The screens opened from here on are one-shot, so reattaching the view does not open them
     * again.
     */
    override fun openAccountLogout() = once("openAccountLogout") { it.openAccountLogout() }
    override fun openBackupAndSync() = once("openBackupAndSync") { it.openBackupAndSync() }
    override fun openBillingDetails(uri: Uri?) = once("openBillingDetails") { it.openBillingDetails(uri) }
    override fun showBillingAddress(email: String?) = once("showBillingAddress") { it.showBillingAddress(email) }
    override fun openEndOfTrial() = once("openEndOfTrial") { it.openEndOfTrial() }
    override fun openOnboarding() = once("openOnboarding") { it.openOnboarding() }
    override fun openOnboardingAt(index: Int) = once("openOnboardingAt") { it.openOnboardingAt(index) }
}
