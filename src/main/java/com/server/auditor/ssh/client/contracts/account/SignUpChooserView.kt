/*
 * Declares what the presenter can ask of the sign-up chooser screen, plus a view state that relays
 * each call to the attached views through CommandViewState. Every override passes a string key and
 * a lambda that calls the same method on the view. setupScreen, setBackButtonsVisible,
 * updateHeader and the two processing dialog calls go through state; all the others go through
 * once. Arguments are captured by the lambda, so the values delivered are those of the original
 * call.
 */
package com.server.auditor.ssh.client.contracts.account

import android.content.Intent
import com.server.auditor.ssh.client.contracts.portforwardingwizard.CommandViewState
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import moxy.MvpView

/**
 * The sign-up chooser: sign up with an e-mail or an outside account, go to sign-in, or skip.
 */
interface SignUpChooserView : MvpView {
    fun finishActivity()
    fun setupScreen()
    fun rewindSlides()
    fun startGoogleSso()
    fun launchAppleSso()
    fun clearSsoState()
    fun signOutGoogle()
    fun closeIfNoBackStack()
    fun handleSsoIntent(intent: Intent?)
    /**
     * The view state forwards requestId, sso and hasSameCloudAccount unchanged; openEnterEmail
     * takes the same three.
     */
    fun openSignInChooser(requestId: Int, sso: Boolean, hasSameCloudAccount: Boolean)
    fun openEnterEmail(requestId: Int, sso: Boolean, hasSameCloudAccount: Boolean)
    fun setBackButtonsVisible(visible: Boolean)
    fun updateHeader(mode: Int)
    fun showMessage(message: String)
    fun showPrivacyPolicy()
    fun openTermsOfService()
    fun hideProcessingDialog()
    fun showProcessingDialog()
    fun showError(error: String)
    fun showThrottled(retryAfterSeconds: Int)
    fun showInternetAvailable()
    fun showUnexpectedError()
    /**
     * openPasswordScreen and openPasswordScreenWithSso take identical parameters. The view state
     * tells them apart only by method and key.
     */
    fun openPasswordScreen(requestId: Int, auth: FirebaseSingleSignOnAuthentication, sso: Boolean, hasSameCloudAccount: Boolean)
    fun openPasswordScreenWithSso(requestId: Int, auth: FirebaseSingleSignOnAuthentication, sso: Boolean, hasSameCloudAccount: Boolean)
}

class SignUpChooserViewState : CommandViewState<SignUpChooserView>(), SignUpChooserView {
    override fun finishActivity() = once("finishActivity") { it.finishActivity() }
    override fun setupScreen() = state("setupScreen") { it.setupScreen() }
    override fun rewindSlides() = once("rewindSlides") { it.rewindSlides() }
    override fun startGoogleSso() = once("startGoogleSso") { it.startGoogleSso() }
    override fun launchAppleSso() = once("launchAppleSso") { it.launchAppleSso() }
    override fun clearSsoState() = once("clearSsoState") { it.clearSsoState() }
    override fun signOutGoogle() = once("signOutGoogle") { it.signOutGoogle() }
    override fun closeIfNoBackStack() = once("closeIfNoBackStack") { it.closeIfNoBackStack() }
    /**
     * The nullable intent is captured in the lambda without a check, so a null reaches the view's
     * handleSsoIntent unchanged.
     */
    override fun handleSsoIntent(intent: Intent?) = once("handleSsoIntent") { it.handleSsoIntent(intent) }
    override fun openSignInChooser(requestId: Int, sso: Boolean, hasSameCloudAccount: Boolean) =
        once("openSignInChooser") { it.openSignInChooser(requestId, sso, hasSameCloudAccount) }
    override fun openEnterEmail(requestId: Int, sso: Boolean, hasSameCloudAccount: Boolean) =
        once("openEnterEmail") { it.openEnterEmail(requestId, sso, hasSameCloudAccount) }
    override fun setBackButtonsVisible(visible: Boolean) = state("setBackButtonsVisible") { it.setBackButtonsVisible(visible) }
    override fun updateHeader(mode: Int) = state("updateHeader") { it.updateHeader(mode) }
    override fun showMessage(message: String) = once("showMessage") { it.showMessage(message) }
    override fun showPrivacyPolicy() = once("showPrivacyPolicy") { it.showPrivacyPolicy() }
    override fun openTermsOfService() = once("openTermsOfService") { it.openTermsOfService() }
    /**
     * hideProcessingDialog and showProcessingDialog pass the same key, processingDialog, so they
     * are recorded under one name. Every other call here uses its own method name as its key.
     */
    override fun hideProcessingDialog() = state("processingDialog") { it.hideProcessingDialog() }
    override fun showProcessingDialog() = state("processingDialog") { it.showProcessingDialog() }
    override fun showError(error: String) = once("showError") { it.showError(error) }
    /**
     * retryAfterSeconds is captured when the call is made. If delivery waits for a view, the view
     * still gets the original number, not a reduced one.
     */
    override fun showThrottled(retryAfterSeconds: Int) = once("showThrottled") { it.showThrottled(retryAfterSeconds) }
    override fun showInternetAvailable() = once("showInternetAvailable") { it.showInternetAvailable() }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    override fun openPasswordScreen(requestId: Int, auth: FirebaseSingleSignOnAuthentication, sso: Boolean, hasSameCloudAccount: Boolean) =
        once("openPasswordScreen") { it.openPasswordScreen(requestId, auth, sso, hasSameCloudAccount) }
    override fun openPasswordScreenWithSso(requestId: Int, auth: FirebaseSingleSignOnAuthentication, sso: Boolean, hasSameCloudAccount: Boolean) =
        once("openPasswordScreenWithSso") { it.openPasswordScreenWithSso(requestId, auth, sso, hasSameCloudAccount) }
}
