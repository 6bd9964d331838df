/*
 * Keeps the draft name, passphrase and user-verification option, and gates the generate button on
 * both the connection state from onStateChanged and the isRegistering flag. A click on generate
 * locks the inputs and asks the view for a credential; the view answers with onCredentialCreated,
 * onCredentialCreationCanceled or one of the error callbacks. onCredentialCreated builds and
 * stores the key off the main thread, then hands it to the key editor, while every failure and
 * every cancel goes through showIdle to unlock the inputs.
 */
package com.server.auditor.ssh.client.presenters

import app.di.DependencyContainer
import app.util.DateTimeUtils
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.KeyEditView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.widget.ProgressButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import moxy.MvpPresenter
import moxy.presenterScope
import sshkeys.SshKeyBlob
import webauthn.SecurityKeyCredential
import webauthn.StateObserver
import java.util.Date
import java.util.UUID

/**
 * Registers a key on a hardware security key and keeps it in the keychain as an OpenSSH
 * "sk-ecdsa-sha2-nistp256@openssh.com" key: the screen gets the security key's credential through
 * Play services, this presenter turns it into the key and opens the key's editor.
 */
class GenerateWebAuthnKeyPresenter(private val funnelId: String) : MvpPresenter<KeyEditView>() {

    private val context = TermiusApplication.getAppContext()
    private val relyingParty = context.getString(R.string.fido2_relying_party_id)
    private var keyName = ""
    private var passphrase = ""
    private var isPassphraseShown = false
    private var isVerificationRequired = false
    /**
     * Starts true, so generating is allowed until onStateChanged reports Disconnected.
     */
    private var isConnected = true
    /**
     * Set while a credential request is pending; only showIdle clears it, so after a success it
     * stays set and the inputs stay locked.
     */
    private var isRegistering = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showSavedKey()
        viewState.showKeyType(context.getString(R.string.generate_fido2_key_name_placeholder))
        viewState.setPublicKeyVisible(isVerificationRequired)
        showIdle()
    }

    fun onKeyNameChanged(name: String) {
        // A name that trims to empty makes label() fall back to the placeholder.
        keyName = name.trim()
    }

    fun onPassphraseChanged(passphrase: String) {
        this.passphrase = passphrase
    }

    fun onPassphraseVisibilityToggleClicked() {
        isPassphraseShown = !isPassphraseShown
        if (isPassphraseShown) viewState.showKeyDeleted() else viewState.showNameError()
    }

    fun onOptionClicked() {
        isVerificationRequired = !isVerificationRequired
        viewState.setPublicKeyVisible(isVerificationRequired)
    }

    fun onToolbarActionClicked() {
        viewState.showGenerating()
    }

    fun onStateChanged(state: StateObserver.State) {
        // Every state other than Disconnected counts as connected.
        isConnected = state != StateObserver.State.Disconnected
        viewState.setKeyImported(!isConnected)
        viewState.setGenerateEnabled(isConnected && !isRegistering)
    }

    /**
     * The screen asks Play services for the credential under a fresh user id.
     */
    fun onGenerateKeyClicked() {
        // Ignores a second click while a request is pending or while the device is disconnected.
        if (isRegistering || !isConnected) return
        isRegistering = true
        setInputsEnabled(false)
        viewState.setButtonState(ProgressButton.ButtonState.Indeterminate)
        // Each click passes a new random UUID, so no two requests share a user id.
        viewState.showKeyPair(UUID.randomUUID().toString(), label())
    }

    fun onCredentialCreated(credentialJson: String) {
        val label = label()
        // User presence is always required; with the option on, the verification bit is OR'ed in
        // as well.
        val flags = SecurityKeyCredential.FLAG_USER_PRESENCE or
            (if (isVerificationRequired) SecurityKeyCredential.FLAG_USER_VERIFICATION else 0)
        presenterScope.launch {
            // Parsing the JSON and the database write run on the IO dispatcher; any exception is
            // logged and turns into a null key.
            val key = withContext(Dispatchers.IO) {
                try {
                    saveKey(SecurityKeyCredential.fromCredentialJson(credentialJson), label, flags)
                } catch (e: Exception) {
                    ExceptionLogger.log(e)
                    null
                }
            }
            // A null key shows the unsupported message and unlocks the inputs through showFailure.
            if (key == null) {
                showFailure(R.string.generate_fido2_key_unsupported)
            } else {
                viewState.setButtonState(ProgressButton.ButtonState.Complete)
                viewState.showKeyData(EditKeyData(key, "", "", key.idInDatabase.toInt()), funnelId)
            }
        }
    }

    fun onCredentialCreationCanceled() {
        showIdle()
    }

    /**
     * Each error callback shows its own message and then resets to idle; onUnknownError and
     * onUnexpectedError share one message.
     */
    fun onNetworkError() = showFailure(R.string.generate_fido2_key_network_failed)

    fun onSecurityError() = showFailure(R.string.generate_fido2_key_security_failed)

    fun onTimeoutError() = showFailure(R.string.generate_fido2_key_timeout)

    fun onUnknownError() = showFailure(R.string.generate_fido2_key_failed)

    fun onUnexpectedError() = showFailure(R.string.generate_fido2_key_failed)

    private fun saveKey(credential: SecurityKeyCredential, label: String, flags: Int): SshKeyDBModel {
        // The passphrase field is read here, at save time, and goes both into the stored model and
        // into building the private key; both key parts use the same relying party id.
        val key = SshKeyDBModel(
            label,
            passphrase,
            credential.privateKey(relyingParty, flags, passphrase, label),
            credential.publicKeyLine(relyingParty)
        )
        key.keyType = SshKeyBlob.SK_ECDSA_P256
        key.updatedAtTime = DateTimeUtils.createUtcFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        // The local id that postItem returns is kept on the model, and the editor is opened with
        // it.
        key.idInDatabase = DependencyContainer.getInstance().sshKeyApiAdapter.postItem(key)
        return key
    }

    private fun label() = keyName.ifEmpty { context.getString(R.string.generate_fido2_key_name_placeholder) }

    private fun showFailure(messageResId: Int) {
        viewState.showKeyInfo(ConnectionInfo.MessageResId(messageResId))
        showIdle()
    }

    private fun showIdle() {
        isRegistering = false
        viewState.setButtonState(ProgressButton.ButtonState.Default)
        setInputsEnabled(true)
    }

    private fun setInputsEnabled(enabled: Boolean) {
        viewState.setSaveButtonEnabled(enabled)
        viewState.setPassphraseVisible(enabled)
        viewState.setDeleteEnabled(enabled)
        viewState.setLoadingVisible(enabled)
        // Generate comes back only when the device is also connected.
        viewState.setGenerateEnabled(enabled && isConnected)
    }
}
