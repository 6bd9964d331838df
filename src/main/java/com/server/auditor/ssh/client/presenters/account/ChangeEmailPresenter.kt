/*
 * Runs the change-e-mail form. A click is checked for an empty password and then passed to
 * ChangeUsernameInteractor, which reports back through the ChangeUsernameCallback methods this
 * presenter implements. Each outcome callback except onUsernameLoaded first hides the progress
 * shown at the click, so every finished request clears it.
 */
package com.server.auditor.ssh.client.presenters.account

import app.account.ChangeUsernameInteractor
import app.di.ServiceLocator
import app.teamkey.Base64Codec
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.account.ChangeEmailView
import email.sync.EmailChangeRepository
import encryptionschema.SecurityTokenApiRepo
import kotlinx.coroutines.launch
import login.ObtainSecurityTokenInteractor
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Changes the signed-in account's e-mail: the password gets a security token, which goes with the new e-mail
 * (and the two-factor code, when given) to the server; the stored API key then carries the new e-mail.
 */
class ChangeEmailPresenter : MvpPresenter<ChangeEmailView>(), ChangeUsernameInteractor.ChangeUsernameCallback {

    private val storage = TermiusStorage.getInstance()

    /**
     * The presenter passes itself as the callback, so the interactor's results come back through
     * the overrides below.
     */
    private val interactor = ChangeUsernameInteractor(
        SecurityTokenApiRepo(ServiceLocator.primarySyncClientFactory, ServiceLocator.networkDispatcher),
        ObtainSecurityTokenInteractor(
            ServiceLocator.primarySyncClientFactory,
            ServiceLocator.networkDispatcher,
            ServiceLocator.jsonConfig
        ),
        EmailChangeRepository(ServiceLocator.primarySyncClientFactory, ServiceLocator.networkDispatcher),
        storage,
        storage.keyValueStorage,
        this
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.setCurrentEmail(storage.apiKey?.username.orEmpty())
    }

    fun onChangeEmailClick(email: String, password: String, code: String) {
        // Only the password is checked here; an empty password shows its error in the second slot
        // and sends nothing.
        if (password.isEmpty()) {
            viewState.showErrors("", TermiusApplication.getAppContext().getString(R.string.error_empty_password))
            return
        }
        // Earlier errors are cleared before the request starts.
        viewState.showErrors("", "")
        viewState.showProgress()
        presenterScope.launch {
            // The e-mail is trimmed, and the password is encoded from its characters. A blank code
            // becomes null and " 123 " becomes "123", so an empty field sends no two-factor code.
            interactor.requestSecurityToken(
                email.trim(),
                Base64Codec.encode(password.toCharArray()),
                code.trim().ifEmpty { null }
            )
        }
    }

    /**
     * The e-mail error and the token error go to their own slots.
     */
    override fun showErrorMessage(emailError: String, tokenError: String) {
        viewState.hideProgress()
        viewState.showErrors(emailError, tokenError)
    }

    override fun showErrorDetail(message: String) {
        viewState.hideProgress()
        viewState.showErrors("", message)
    }

    override fun onUsernameLoaded(username: String) {
        viewState.setCurrentEmail(username)
    }

    /**
     * On success the progress is hidden and the view finishes.
     */
    override fun onUsernameChanged() {
        viewState.hideProgress()
        viewState.finishWithSuccess()
    }
}
