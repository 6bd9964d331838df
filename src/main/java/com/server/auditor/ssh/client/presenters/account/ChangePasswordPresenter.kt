package com.server.auditor.ssh.client.presenters.account

import app.account.ChangePasswordInteractor
import app.account.ChangePasswordInteractor.ChangePasswordResult
import app.di.ServiceLocator
import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordRepository
import app.sync.SrpSaltClient
import app.sync.SrpSessionRepository
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ChangePasswordView
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.ObtainSecurityTokenInteractor
import login.ObtainSecurityTokenInteractor.ObtainSecurityTokenResult
import moxy.MvpPresenter
import moxy.presenterScope
import java.security.SecureRandom

/**
 * Changes the signed-in account's password: the current password gets a security token; a fresh SRP salt and the
 * verifier made from it, the account's SRP identifier and the new password go with the token (and the two-factor
 * code, when given) to the server, whose new API token the app then keeps.
 */
class ChangePasswordPresenter : MvpPresenter<ChangePasswordView>() {

    private val storage = TermiusStorage.getInstance()
    private val clientFactory = ServiceLocator.primarySyncClientFactory
    private val obtainSecurityTokenInteractor =
        ObtainSecurityTokenInteractor(clientFactory, ServiceLocator.networkDispatcher, ServiceLocator.jsonConfig)
    private val srpSaltClient = SrpSaltClient(clientFactory, ServiceLocator.networkDispatcher, ServiceLocator.jsonConfig)
    private val changePasswordInteractor = ChangePasswordInteractor(
        ChangePasswordRepository(clientFactory, ServiceLocator.networkDispatcher),
        AppApiKeyRepository(storage),
        storage
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.updateConfirmButtonState(false)
        viewState.showKeyboard()
    }

    fun onPasswordsChanged(currentPassword: String, newPassword: String) {
        viewState.updateInputFieldError(null)
        viewState.updateConfirmButtonState(currentPassword.isNotEmpty() && newPassword.isNotEmpty())
    }

    fun onChangePasswordClick(currentPassword: String, newPassword: String, code: String) {
        if (currentPassword.isEmpty() || newPassword.isEmpty()) {
            viewState.updateInputFieldError(TermiusApplication.getAppContext().getString(R.string.error_empty_password))
            return
        }
        viewState.showProgressDialog()
        presenterScope.launch {
            changePassword(currentPassword, newPassword, code.trim().ifEmpty { null })
            viewState.hideProgressDialog()
        }
    }

    fun onBackClick() = viewState.navigateUp()

    private suspend fun changePassword(currentPassword: String, newPassword: String, code: String?) {
        val apiKey = storage.apiKey ?: return viewState.showUnexpectedError()
        val securityToken = when (val result = obtainSecurityTokenInteractor.execute(
            Base64Codec.encode(currentPassword.toCharArray()), apiKey.token.orEmpty()
        )) {
            is ObtainSecurityTokenResult.Success -> result.token
            is ObtainSecurityTokenResult.Rejected -> return viewState.showErrorSnackBar(result.message)
            ObtainSecurityTokenResult.NetworkError, ObtainSecurityTokenResult.Timeout -> return viewState.showNetworkError()
            ObtainSecurityTokenResult.ThrottledLater -> return viewState.showChangePasswordBlocked()
            else -> return viewState.showUnexpectedError()
        }
        val identifier = when (val result = srpSaltClient.fetchSalt()) {
            is SrpSaltClient.SrpSaltResult.SrpSalt -> result.identifier
            is SrpSaltClient.SrpSaltResult.NetworkError -> return viewState.showNetworkError()
            else -> return viewState.showUnexpectedError()
        }
        val salt = ByteArray(SALT_BYTES).also(SecureRandom()::nextBytes)
        val srp = SrpSessionRepository()
        if (!srp.initialize(identifier, Base64Codec.encode(newPassword.toCharArray()), salt)) {
            return viewState.showUnexpectedError()
        }
        val verifier = srp.getClientPublicValue()
        srp.clearSession()
        val model = ChangePasswordModel(Base64Codec.encode(salt), verifier, apiKey.salt, apiKey.hmacSalt, code, securityToken)
        // The interactor blocks its thread for the request.
        val result = withContext(ServiceLocator.ioExecutor) { changePasswordInteractor.changePassword(model) }
        when (result) {
            ChangePasswordResult.Success -> viewState.finishWithSuccess()
            is ChangePasswordResult.ThrottlingError -> viewState.showThrottlingError(result.seconds)
            is ChangePasswordResult.Failed -> when (result.resultCode) {
                OTP_INVALID -> if (code == null) viewState.showEmptyTokenError() else viewState.showErrorSnackBar(
                    TermiusApplication.getAppContext().getString(R.string.otp_invalid_error)
                )
                BAD_REQUEST -> viewState.showBadRequestError()
                else -> viewState.showChangePasswordError()
            }
        }
    }

    private companion object {
        const val SALT_BYTES = 32
        const val BAD_REQUEST = 400
        const val OTP_INVALID = 487
    }
}
