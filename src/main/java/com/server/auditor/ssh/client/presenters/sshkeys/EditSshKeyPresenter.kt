/*
 * The draft lives in plain fields that start from the stored key, or empty when there is none.
 * showDraft pushes the draft to the view as an EditKeyData. readPrivateKey checks the private key
 * and starts derivePublicKey, a coroutine that runs the key tools off the main thread and writes
 * publicKey. Save checks the label, key format and passphrase on the main thread. It then derives
 * a missing public key, checks the certificate against it, and stores the key and certificate on
 * the IO dispatcher. Both the derive and save coroutines write publicKey, and save reuses whatever
 * value is there. Delete removes the key's stored certificates before the key, then starts a full
 * sync.
 */
package com.server.auditor.ssh.client.presenters.sshkeys

import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.KeyEditView
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.widget.ProgressButton
import com.valmenex.termius.libtermius.Keygen
import keytype.KeyTypeResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Holds the draft of one SSH key: its label, private key, passphrase, the public key the key tools
 * derive from them and the certificate. A new key (id 0) is stored on save in the vault given, an
 * existing one is changed in place; the certificate is stored beside the key. setKeyImported(false)
 * tells the view that there is no private key yet to work with.
 */
class EditSshKeyPresenter(
    private val keyData: EditKeyData?,
    private val encryptedWith: Long?
) : MvpPresenter<KeyEditView>() {

    private val container = DependencyContainer.getInstance()
    /**
     * The stored key; its public key is kept when derivation fails and the private key is
     * unchanged.
     */
    private val original: SshKeyDBModel? = keyData?.sshKeyDBModel
    /**
     * 0 means a new key, as it does when keyData or its id is null.
     */
    private val storedKeyId: Long = keyData?.id?.toLong() ?: 0L

    private var label: String = original?.label.orEmpty()
    private var privateKey: String = original?.privateKey.orEmpty()
    private var passphrase: String = original?.passphrase.orEmpty()
    private var publicKey: String = original?.publicKey.orEmpty()
    private var certificate: String = keyData?.certificate.orEmpty()

    /**
     * The draft is shown before the certificate check, which may clear the certificate and show
     * the draft again.
     */
    override fun onFirstViewAttach() {
        showDraft()
        viewState.setDeleteEnabled(storedKeyId != 0L)
        viewState.setSaveButtonEnabled(label.isNotBlank())
        // A certificate that the key tools do not recognise as one is dropped, and the user is
        // told.
        if (certificate.isNotBlank() && !Keygen.checkPublicKeyIsCertificate(certificate)) {
            certificate = ""
            showDraft()
            viewState.showKeyInfo(ConnectionInfo.MessageResId(R.string.ssh_key_not_a_certificate))
        }
        // Runs last, so the derived public key replaces the one the first draft showed.
        readPrivateKey()
    }

    fun onLabelChanged(text: String) {
        label = text
        viewState.setSaveButtonEnabled(text.isNotBlank())
    }

    fun onPassphraseChanged(text: String) {
        passphrase = text
        // Generating needs a passphrase, so the action is enabled only while one is typed.
        viewState.setGenerateEnabled(text.isNotEmpty())
    }

    fun onUnlockClicked() {
        // An explicit unlock always reports a wrong passphrase when derivation yields nothing.
        derivePublicKey(reportWrongPassphrase = true)
    }

    fun onPrivateKeyPasted(text: String) {
        privateKey = text
        // A new private key invalidates the old passphrase and public key, so both are cleared
        // before it is read.
        passphrase = ""
        publicKey = ""
        showDraft()
        readPrivateKey()
    }

    /**
     * The paste screen has already checked that the certificate certifies this key.
     */
    fun onCertificatePasted(text: String) {
        certificate = text
        showDraft()
    }

    fun onRemoveCertificateClicked() {
        certificate = ""
        showDraft()
    }

    fun onSaveClicked() {
        // The checks run in order: label, then key format, then passphrase; the first failure ends
        // the save.
        if (label.isBlank()) {
            viewState.showNameError()
            return
        }
        if (!Keygen.validatePrivateKeyFormat(privateKey)) {
            viewState.showKeyInfo(ConnectionInfo.MessageResId(R.string.ssh_key_not_a_private_key))
            viewState.setKeyImported(false)
            return
        }
        // An encrypted key needs the passphrase that decrypts it; an unencrypted key skips this
        // check.
        if (Keygen.checkPrivateKeyEncrypted(privateKey)
            && !Keygen.checkPrivateKeyEncryptedWithPassword(privateKey, passphrase)) {
            viewState.showKeyInfo(ConnectionInfo.MessageResId(R.string.ssh_key_wrong_passphrase))
            return
        }
        presenterScope.launch {
            viewState.setButtonState(ProgressButton.ButtonState.Indeterminate)
            // The public key is empty when derivation has not finished or yielded nothing, so it
            // is derived once more here.
            if (publicKey.isEmpty()) {
                publicKey = withContext(Dispatchers.Default) {
                    Keygen.generatePublicFromPrivate(privateKey, passphrase)
                }
            }
            // An empty public key is passed as null; a null info result means the certificate does
            // not fit the key, and nothing is saved.
            if (certificate.isNotBlank()
                && Keygen.generateSshCertificateInfo(certificate, publicKey.ifEmpty { null }) == null) {
                viewState.setButtonState(ProgressButton.ButtonState.Default)
                viewState.showKeyInfo(ConnectionInfo.MessageResId(R.string.certificate_paste_other_key))
                return@launch
            }
            // Storing hits the database, so it runs on the IO dispatcher.
            val saved = withContext(Dispatchers.IO) { save() }
            viewState.setButtonState(ProgressButton.ButtonState.Complete)
            // The saved data carries the stored row's id, which for a new key is the one just
            // assigned.
            val savedData = EditKeyData(saved, keyData?.action.orEmpty(), certificate, saved.idInDatabase.toInt())
            viewState.showKeyData(savedData, label)
            viewState.showSavedKey()
        }
    }

    fun onDeleteConfirmed() {
        // A key that was never stored has nothing to delete.
        if (storedKeyId == 0L) return
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                // If the row is gone, nothing is deleted, but the view is still told the key was
                // deleted.
                val key = container.sshKeyDBAdapter.getItemByLocalId(storedKeyId) ?: return@withContext
                // The certificates go first so that none is left pointing at a deleted key.
                for (stored in container.sshCertificateDBAdapter.getCertificatesBySshKeyId(storedKeyId)) {
                    container.sshCertificateApiAdapter.deleteItem(stored)
                }
                container.sshKeyApiAdapter.deleteItem(key)
                container.syncServiceHelper.startFullSync()
            }
            viewState.showKeyDeleted()
        }
    }

    private fun readPrivateKey() {
        val isKey = Keygen.validatePrivateKeyFormat(privateKey)
        viewState.setKeyImported(isKey)
        if (!isKey) {
            viewState.setPassphraseVisible(false)
            viewState.setPublicKeyVisible(false)
            return
        }
        // The passphrase field shows only for an encrypted key.
        viewState.setPassphraseVisible(Keygen.checkPrivateKeyEncrypted(privateKey))
        viewState.setGenerateEnabled(passphrase.isNotEmpty())
        // On open, an empty passphrase means a failed derivation is not reported as a wrong
        // passphrase.
        derivePublicKey(reportWrongPassphrase = passphrase.isNotEmpty())
    }

    /**
     * A stored public key stays when the key tools cannot derive one from the unchanged private key.
     */
    private fun derivePublicKey(reportWrongPassphrase: Boolean) {
        presenterScope.launch {
            viewState.showGenerating()
            val derived = withContext(Dispatchers.Default) {
                Keygen.generatePublicFromPrivate(privateKey, passphrase)
            }
            viewState.setLoadingVisible(false)
            // The stored public key is kept only while the private key equals the stored one;
            // after a paste, a failed derivation leaves the public key empty.
            val storedPublicKey = original?.publicKey.takeIf { privateKey == original?.privateKey }
            publicKey = derived.ifEmpty { storedPublicKey.orEmpty() }
            if (derived.isEmpty() && reportWrongPassphrase) {
                viewState.showKeyInfo(ConnectionInfo.MessageResId(R.string.ssh_key_wrong_passphrase))
            }
            viewState.showKeyPair(publicKey, privateKey)
            // The type is the public key's first word: "ssh-ed25519 AAAA… me" gives "ssh-ed25519".
            viewState.showKeyType(publicKey.substringBefore(' '))
            viewState.setPublicKeyVisible(publicKey.isNotEmpty())
        }
    }

    private fun showDraft() {
        viewState.showKeyData(EditKeyData(draft(), keyData?.action.orEmpty(), certificate, storedKeyId.toInt()), label)
    }

    /**
     * The label is stored trimmed: "  work " becomes "work".
     */
    private fun draft(): SshKeyDBModel = SshKeyDBModel(label.trim(), passphrase, privateKey, publicKey)

    /**
     * Stores the key and then its certificate, which replaces the one stored before when it differs.
     */
    private fun save(): SshKeyDBModel {
        val model = draft()
        // substringBefore with "" yields "" when the public key has no space, for example when it
        // is empty.
        model.keyType = KeyTypeResolver().resolve(publicKey.substringBefore(' ', ""), privateKey)
        val stored = if (storedKeyId != 0L) container.sshKeyDBAdapter.getItemByLocalId(storedKeyId) else null
        // An existing row keeps its ids, vault and sharing, and is replaced through the API
        // adapter.
        if (stored != null) {
            model.idInDatabase = stored.idInDatabase
            model.idOnServer = stored.idOnServer
            model.encryptedWith = stored.encryptedWith
            model.isShared = stored.isShared
            container.sshKeyApiAdapter.putItem(model)
        } else {
            // A new key goes into the vault given, and its new local id is taken from postItem.
            model.encryptedWith = encryptedWith
            model.idInDatabase = container.sshKeyApiAdapter.postItem(model)
        }
        val certificates = container.sshCertificateDBAdapter.getCertificatesBySshKeyId(model.idInDatabase)
        // The certificates are rewritten only when the first stored one differs from the draft; a
        // blank draft certificate just removes the stored ones.
        if (certificates.firstOrNull()?.material.orEmpty() != certificate) {
            for (old in certificates) {
                container.sshCertificateApiAdapter.deleteItem(old)
            }
            if (certificate.isNotBlank()) {
                val stored = SshCertificateDBModel(certificate, model.idInDatabase)
                // The certificate is stored in the same vault as its key.
                stored.encryptedWith = model.encryptedWith
                container.sshCertificateApiAdapter.postItem(stored)
            }
        }
        // A full sync starts after both writes, so it carries the key and its certificate
        // together.
        container.syncServiceHelper.startFullSync()
        return model
    }
}
