package com.server.auditor.ssh.client.presenters.totp

import app.di.ServiceLocator
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.TwoFactorPasswordView
import encryptionschema.SecurityTokenApiRepo
import encryptionschema.SecurityTokenApiRepo.SecurityTokenResult
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Trades the account's password for the security token that turning two-factor on or off sends along. The
 * password goes as the sign-in sends it: the Base64 of its UTF-8 bytes is the SRP password, and its Base64 the
 * login key.
 */
class TwoFactorPasswordPresenter : MvpPresenter<TwoFactorPasswordView>() {

    private val securityTokenApiRepo =
        SecurityTokenApiRepo(ServiceLocator.primarySyncClientFactory, ServiceLocator.networkDispatcher)

    fun onContinueClicked(password: CharArray) {
        if (password.isEmpty()) return
        presenterScope.launch {
            viewState.showProgress()
            val loginKey = Base64Codec.encode(Base64Codec.encode(password))
            val result = securityTokenApiRepo.getSecurityToken(loginKey)
            viewState.hideProgress()
            when (result) {
                is SecurityTokenResult.Success -> viewState.proceed(result.token)
                is SecurityTokenResult.Rejected -> viewState.showError(
                    result.errorDetail.ifEmpty { result.errorMessage }.ifEmpty { getString(R.string.two_factor_invalid_password) }
                )
                is SecurityTokenResult.Throttled ->
                    viewState.showError(getString(R.string.two_factor_throttled, result.seconds))
                SecurityTokenResult.NetworkError -> viewState.showError(getString(R.string.toast_internet_available))
                else -> viewState.showError(getString(R.string.login_registration_unexpected_error))
            }
        }
    }

    private fun getString(id: Int, vararg args: Any): String = TermiusApplication.getAppContext().getString(id, *args)
}
