/*
 * Runs the change-password form. changePassword performs the steps in order and returns at the
 * first failure, after showing one error for it. changeThroughFlow wraps the listener-based
 * ChangePasswordFlow in a suspend call that returns the view action to run when the flow ends, and
 * cancelling the coroutine stops the flow. The progress dialog opens before the work and closes
 * after changePassword returns.
 */
package com.server.auditor.ssh.client.presenters.account

import app.di.ServiceLocator
import app.sync.SrpSaltClient
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ChangePasswordView
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import login.ObtainSecurityTokenInteractor
import login.ObtainSecurityTokenInteractor.ObtainSecurityTokenResult
import moxy.MvpPresenter
import moxy.presenterScope
import sync.password.ChangePasswordFlow
import java.security.SecureRandom
import kotlin.coroutines.resume

/**
 * Changes the signed-in account's password: the current password gets a security token; a fresh SRP salt and the
 * verifier made from it, the account's SRP identifier and the new password, the token, the new password's key and
 * the two-factor code, when given, go to ChangePasswordFlow, which encrypts the synced data anew with the keys of
 * the new password and sends it with the change; the app then keeps the server's new API token.
 */
class ChangePasswordPresenter : MvpPresenter<ChangePasswordView>() {

    private val storage = TermiusStorage.getInstance()
    private val clientFactory = ServiceLocator.primarySyncClientFactory
    private val obtainSecurityTokenInteractor =
        ObtainSecurityTokenInteractor(clientFactory, ServiceLocator.networkDispatcher, ServiceLocator.jsonConfig)
    private val srpSaltClient = SrpSaltClient(clientFactory, ServiceLocator.networkDispatcher, ServiceLocator.jsonConfig)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.updateConfirmButtonState(false)
        viewState.showKeyboard()
    }

    /**
     * Each edit clears the field error. The confirm button is enabled only when both passwords are
     * non-empty.
     */
    fun onPasswordsChanged(currentPassword: String, newPassword: String) {
        viewState.updateInputFieldError(null)
        viewState.updateConfirmButtonState(currentPassword.isNotEmpty() && newPassword.isNotEmpty())
    }

    fun onChangePasswordClick(currentPassword: String, newPassword: String, code: String) {
        // Checked again on click, so an empty field is caught even if the button was enabled.
        if (currentPassword.isEmpty() || newPassword.isEmpty()) {
            viewState.updateInputFieldError(TermiusApplication.getAppContext().getString(R.string.error_empty_password))
            return
        }
        viewState.showProgressDialog()
        presenterScope.launch {
            // A blank code is sent as null; the dialog closes after changePassword returns, on any
            // path.
            changePassword(currentPassword, newPassword, code.trim().ifEmpty { null })
            viewState.hideProgressDialog()
        }
    }

    fun onBackClick() = viewState.navigateUp()

    private suspend fun changePassword(currentPassword: String, newPassword: String, code: String?) {
        // With no stored API key there is nothing to authenticate with, so an unexpected error is
        // shown.
        val apiKey = storage.apiKey ?: return viewState.showUnexpectedError()
        // The encoded current password and the API token ("" if null) are sent. A rejection shows
        // the server's message, network errors and timeouts share one message, ThrottledLater
        // shows the blocked state, and any other result is unexpected.
        val securityToken = when (val result = obtainSecurityTokenInteractor.execute(
            Base64Codec.encode(currentPassword.toCharArray()), apiKey.token.orEmpty()
        )) {
            is ObtainSecurityTokenResult.Success -> result.token
            is ObtainSecurityTokenResult.Rejected -> return viewState.showErrorSnackBar(result.message)
            ObtainSecurityTokenResult.NetworkError, ObtainSecurityTokenResult.Timeout -> return viewState.showNetworkError()
            ObtainSecurityTokenResult.ThrottledLater -> return viewState.showChangePasswordBlocked()
            else -> return viewState.showUnexpectedError()
        }
        // Only the account's identifier is taken from the salt response; the salt itself is
        // generated locally below.
        val identifier = when (val result = srpSaltClient.fetchSalt()) {
            is SrpSaltClient.SrpSaltResult.SrpSalt -> result.identifier
            is SrpSaltClient.SrpSaltResult.NetworkError -> return viewState.showNetworkError()
            else -> return viewState.showUnexpectedError()
        }
        // Each attempt uses a new 32-byte salt filled by SecureRandom.
        val salt = ByteArray(SALT_BYTES).also(SecureRandom()::nextBytes)
        val srp = SrpSessionRepository()
        // A failed SRP initialization stops the change before anything is sent to the flow.
        if (!srp.initialize(identifier, Base64Codec.encode(newPassword.toCharArray()), salt)) {
            return viewState.showUnexpectedError()
        }
        val verifier = Base64Codec.decode(srp.getClientPublicValue())
        // The SRP session is cleared once its value has been read, before the flow starts.
        srp.clearSession()
        val show = changeThroughFlow(salt, verifier, securityToken, Base64Codec.encode(newPassword.toCharArray()), code)
        // The action chosen by the flow's listener runs here, after the suspension resumes.
        show()
    }

    /** Runs the change through ChangePasswordFlow; what to show on its end. */
    private suspend fun changeThroughFlow(
        salt: ByteArray, verifier: ByteArray, securityToken: String, passwordKey: ByteArray, code: String?
    ): () -> Unit = suspendCancellableCoroutine { continuation ->
        val flow = ChangePasswordFlow(object : ChangePasswordFlow.ChangePasswordListener {
            private fun end(show: () -> Unit) {
                // Only the first callback resumes the coroutine; later callbacks, or any after
                // cancellation, are ignored.
                if (continuation.isActive) continuation.resume(show)
            }

            override fun onSuccess() = end { viewState.finishWithSuccess() }
            override fun onUnknownError() = end { viewState.showChangePasswordError() }
            override fun onAuthBlocked() = end { viewState.showChangePasswordBlocked() }
            override fun onThrottled(seconds: Int) = end { viewState.showThrottlingError(seconds) }
            // With no code entered, an invalid OTP asks for one; with a code entered, the server's
            // message is shown.
            override fun onOtpInvalid(message: String) = end {
                if (code == null) viewState.showEmptyTokenError() else viewState.showErrorSnackBar(message)
            }
            override fun onServiceError(errorMessage: String) = end { viewState.showUnexpectedError() }
            override fun onCancelled() = end { viewState.showNetworkError() }
            override fun onBadRequest(errorMessage: String) = end { viewState.showBadRequestError() }
            override fun onError() = end { viewState.showChangePasswordError() }
        })
        // Cancelling the coroutine, for example when presenterScope ends, stops the running flow.
        continuation.invokeOnCancellation { flow.stop() }
        flow.start(salt, verifier, securityToken, passwordKey, code)
    }

    private companion object {
        const val SALT_BYTES = 32
    }
}
