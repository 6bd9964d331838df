/*
 * Drives the password-reset screen: on first attach it fills the email field from the
 * authentication model, and resetPassword validates that email and, if it is valid, sends a reset
 * request through ConnectionActionHandler. The presenter is also the handler's listener, so each
 * outcome comes back through one of the override callbacks. Each callback hides the progress shown
 * before the request, then shows a message or opens the reset form.
 */
package com.server.auditor.ssh.client.presenters.account

import app.di.ServiceLocator
import app.history.EmailValidator
import app.util.DurationFormatter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.ResetPasswordView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import encryptionschema.ConnectionActionArgs
import kotlinx.coroutines.launch
import login.ConnectionActionHandler
import moxy.MvpPresenter
import moxy.presenterScope

class ResetPasswordPresenter(
    private val mode: Int,
    private val authenticationModel: AuthenticationModel,
    private val isEnterpriseFlow: Boolean,
    private val isPasswordless: Boolean,
) : MvpPresenter<ResetPasswordView>(), ConnectionActionHandler.Listener {

    /**
     * The address that resetPassword sends; it is set only in onFirstViewAttach, and stays empty
     * when the model's email is empty.
     */
    private var email = ""

    private val emailValidator = EmailValidator()
    /**
     * Registers this presenter as the listener, so the result of sendResetRequest arrives through
     * the callbacks below, not as a return value.
     */
    private val interactor = ConnectionActionHandler(
        args = ConnectionActionArgs(
            syncClientFactory = ServiceLocator.instance.primarySyncClientFactory,
            ioExecutor = ServiceLocator.instance.ioExecutor
        ), listener = this
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initView()

        // The when has no else branch, so every AuthenticationModel subtype must be listed here,
        // and each one supplies an email.
        val login = when (authenticationModel) {
            is EmailAuthentication -> authenticationModel.email
            is EnterpriseSingleSignOnAuthentication -> authenticationModel.email
            is FirebaseSingleSignOnAuthentication -> authenticationModel.email
        }

        if (login.isNotEmpty()) email = login

        viewState.setEmail(email)
    }

    private suspend fun sendResetRequest(email: String) {
        // The validation message is shown in both cases, but progress and the request happen only
        // for a valid email, so an invalid one never leaves progress showing.
        val info = emailValidator.validateEmail(email)
        viewState.showInfo(info.message)
        if (info.isValid) {
            viewState.showProgress()
            interactor.sendResetRequest(email)
        }
    }

    /**
     * Each callback launches in presenterScope and hides progress first, which matches
     * showProgress in sendResetRequest.
     */
    override fun onUnexpectedFailure() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showInfo(ConnectionInfo.MessageResId(R.string.login_registration_unexpected_error))
        }
    }

    override fun onNoInternet(exception: Exception) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showInfo(ConnectionInfo.MessageResId(R.string.toast_internet_available))
        }
    }

    override fun onErrorMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showInfo(ConnectionInfo.ErrorMessage(message))
        }
    }

    override fun onUnknownError(exception: Exception) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showInfo(ConnectionInfo.MessageResId(R.string.login_registration_unexpected_error))
        }
    }

    /**
     * On success, the constructor flags are passed on unchanged, so the reset form continues the
     * same flow.
     */
    override fun openResetForm() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showResetForm(
                mode = mode,
                authenticationModel = authenticationModel,
                isPasswordless = isPasswordless,
                isEnterpriseFlow = isEnterpriseFlow
            )
        }
    }

    /**
     * The wait in seconds is formatted by DurationFormatter and used as the argument of the
     * throttling message.
     */
    override fun onThrottled(seconds: Int) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showInfo(
                ConnectionInfo.MessageResId(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    DurationFormatter.formatDuration(seconds)
                )
            )
        }
    }

    fun showResetSuccess() {
        presenterScope.launch { viewState.showSuccess() }
    }

    fun resetPassword() {
        presenterScope.launch { sendResetRequest(email) }
    }
}
