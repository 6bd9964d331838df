package com.server.auditor.ssh.client.presenters.account

import android.content.Intent
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.account.SignUpChooserView
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import inappmessage.AppleSsoHelper
import moxy.MvpPresenter

/**
 * The sign-up chooser: e-mail sign-up and sign-in go on through the flow; Google, Apple and QR sign-up are
 * not available in this build and say so.
 *
 * signUpRequestId is the request the flow answers (126 and 127 change the header); sso lets the user skip
 * or leave the flow; hasSameCloudAccount is handed on to the next steps.
 */
class SignUpChooserPresenter(
    private val signUpRequestId: Int,
    private val sso: Boolean,
    private val hasSameCloudAccount: Boolean,
) : MvpPresenter<SignUpChooserView>(), AppleSsoHelper.Listener {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupScreen()
        viewState.setBackButtonsVisible(sso)
        viewState.updateHeader(signUpRequestId)
    }

    fun onEmailSignUpRequested() = viewState.openEnterEmail(signUpRequestId, sso, hasSameCloudAccount)

    fun onCreateAccountRequested() = viewState.openEnterEmail(signUpRequestId, sso, hasSameCloudAccount)

    fun onAlreadyHasAccountRequested() = viewState.openSignInChooser(signUpRequestId, sso, hasSameCloudAccount)

    fun onGoogleSsoSignUpRequested() = showNotAvailable()

    fun onQrCodeSignUpRequested() = showNotAvailable()

    fun onGoogleSsoResult(data: Intent?) = showNotAvailable()

    override fun onAppleSsoError(message: String) {
        viewState.hideProcessingDialog()
        viewState.showError(message)
    }

    /**
     * An outside account's token and e-mail: the user sets the password of the new account.
     */
    fun onAppleSsoSuccess(firebaseToken: String, email: String) {
        viewState.openPasswordScreen(
            signUpRequestId,
            FirebaseSingleSignOnAuthentication(email, firebaseToken),
            sso,
            hasSameCloudAccount
        )
    }

    fun onSkipOnboardingRequested() = viewState.finishActivity()

    fun onCloseRequested() = viewState.closeIfNoBackStack()

    fun onTermsOfServiceRequested() = viewState.openTermsOfService()

    fun onPrivacyPolicyRequested() = viewState.showPrivacyPolicy()

    private fun showNotAvailable() {
        viewState.showError(TermiusApplication.getInstance().getString(R.string.sign_in_method_not_available))
    }
}
