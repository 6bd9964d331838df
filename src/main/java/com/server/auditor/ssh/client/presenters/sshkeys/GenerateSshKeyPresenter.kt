/*
 * Label, passphrase, confirmation and type are kept in fields that the view's change callbacks
 * fill. After each change the generate action is re-enabled or disabled to match them. Generating
 * checks the label and passphrase match first. It then runs the key tools on the Default
 * dispatcher and stores the pair on the IO dispatcher. Only a stored row sets savedKeyId; a
 * generation or storage failure leaves it at 0 and offers a retry.
 */
package com.server.auditor.ssh.client.presenters.sshkeys

import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.KeyGenerationView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.valmenex.termius.libtermius.Keygen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Generates a key pair of the chosen type with the key tools, encrypted with the passphrase when
 * one is given, and stores it under its label in the vault given. The label names the key and is
 * its comment.
 */
class GenerateSshKeyPresenter(private val encryptedWith: Long?) : MvpPresenter<KeyGenerationView>() {

    private var label = ""
    private var passphrase = ""
    private var confirmation = ""
    /**
     * One of the TYPE_ constants; ed25519 until the user picks another.
     */
    private var type = TYPE_ED25519

    /**
     * The local id of the stored key, 0 until it is stored.
     */
    var savedKeyId = 0L
        private set

    override fun onFirstViewAttach() {
        viewState.showEmptyState()
        // With an empty label, generate starts disabled.
        updateGenerateEnabled()
    }

    fun onLabelChanged(text: String) {
        label = text
        updateGenerateEnabled()
    }

    fun onPassphraseChanged(text: String) {
        passphrase = text
        // Changing either field re-checks the match and the generate action.
        checkConfirmation()
    }

    fun onConfirmationChanged(text: String) {
        confirmation = text
        checkConfirmation()
    }

    fun onTypeSelected(type: String) {
        // The type must be a key of BITS, since generation looks its size up with getValue, which
        // throws for any other string.
        this.type = type
    }

    fun onCancelClicked() {
        viewState.showCancelled()
    }

    fun onGenerateClicked() {
        if (label.isBlank()) {
            viewState.showNameError(TermiusApplication.getAppContext().getString(R.string.ssh_key_label_required))
            return
        }
        // An empty passphrase with an empty confirmation passes, and the key is generated without
        // encryption.
        if (passphrase != confirmation) {
            viewState.showPassphraseError()
            return
        }
        // Generate stays disabled while the key is made, so a second tap cannot start another run.
        viewState.setGenerateEnabled(false)
        viewState.showLoading()
        presenterScope.launch {
            val key = withContext(Dispatchers.Default) {
                // The size comes from BITS, for example 3072 for rsa; the trimmed label is the
                // key's comment.
                Keygen.generateSshKey(type, BITS.getValue(type), passphrase, label.trim())
            }
            // A null key means generation failed; nothing is stored and the user may retry.
            if (key == null) {
                viewState.hideProgress()
                viewState.showKeyError(TermiusApplication.getAppContext().getString(R.string.ssh_key_generate_failed))
                viewState.showRetry()
                return@launch
            }
            viewState.showKeyGenerated()
            val id = withContext(Dispatchers.IO) { store(key.publicKey, key.privateKey) }
            viewState.hideProgress()
            // An id of 0 or below is treated as a failed insert.
            if (id <= 0) {
                viewState.showStorageError()
                viewState.showRetry()
                return@launch
            }
            savedKeyId = id
            viewState.showSaved()
            viewState.showDone()
        }
    }

    private fun store(publicKey: String, privateKey: String): Long {
        val model = SshKeyDBModel(label.trim(), passphrase, privateKey, publicKey)
        // The stored key type is the public key's first word, such as "ssh-ed25519".
        model.keyType = publicKey.substringBefore(' ')
        model.encryptedWith = encryptedWith
        val container = DependencyContainer.getInstance()
        val id = container.sshKeyApiAdapter.postItem(model)
        container.syncServiceHelper.startFullSync()
        return id
    }

    private fun checkConfirmation() {
        // The mismatch error waits until a confirmation is typed: passphrase "abc" with an empty
        // confirmation shows no error, but generate stays disabled.
        if (confirmation.isNotEmpty() && passphrase != confirmation) {
            viewState.showPassphraseError()
        } else {
            viewState.showConfirmation()
        }
        updateGenerateEnabled()
    }

    private fun updateGenerateEnabled() {
        viewState.setGenerateEnabled(label.isNotBlank() && passphrase == confirmation)
    }

    companion object {
        const val TYPE_ED25519 = "ed25519"
        const val TYPE_ECDSA = "ecdsa"
        const val TYPE_RSA = "rsa"

        /**
         * Key size in bits for each type, passed to the key tools.
         */
        private val BITS = mapOf(TYPE_ED25519 to 256, TYPE_ECDSA to 256, TYPE_RSA to 3072)
    }
}
