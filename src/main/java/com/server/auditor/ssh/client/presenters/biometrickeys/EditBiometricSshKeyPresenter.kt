/*
 * Drives an edit screen for one SSH key passed in through EditKeyData, where each view event
 * launches a coroutine in presenterScope that either forwards to viewState or calls one of the
 * helpers built in init. The mutable fields label, certificate and keySource collect the user's
 * edits, and onDoneClicked sends them with the key's database id to
 * ConnectionActionHandler.updateKey. Certificate text from the clipboard or an import result
 * passes through handleCertificateText, while text from the paste screen goes straight to
 * applyCertificate; both paths refresh the toggles, the progress state and the validity info. The
 * presenter registers itself as the callback for both interactors, so results reach it through
 * onCertificatesLoaded, showAlias and showLoadingError.
 */
package com.server.auditor.ssh.client.presenters.biometrickeys

import analytics.Analytics
import analytics.AnalyticsScreen.Action
import analytics.AnalyticsScreen.Category
import analytics.AnalyticsScreen.KeySource
import analytics.AnalyticsScreen.Screen
import android.net.Uri
import android.text.TextUtils
import com.server.auditor.ssh.client.help.ClipboardHelper
import com.valmenex.termius.libtermius.Keygen
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.views.biometrickeys.BiometricKeysView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.keymanager.CertificatePasteScreen
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import app.di.DependencyContainer
import app.hosts.HostContainer
import app.hosts.ListItem
import identities.CertificateInteractor
import app.keyexport.KeyExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.ExceptionLogger
import moxy.MvpPresenter
import moxy.presenterScope
import multikey.MultiKeyUi
import sshkeys.ConnectionActionHandler
import vault.VaultAccess

/**
 * editKeyData may lack a key model: onFirstViewAttach then only hides the confirm dialog, and any
 * use of sshKeyId throws. isBiometricKey is read only when exporting the public key.
 */
class EditBiometricSshKeyPresenter(
    private val editKeyData: EditKeyData,
    private val isBiometricKey: Boolean
) : MvpPresenter<BiometricKeysView>(), ConnectionActionHandler.Callback, CertificateInteractor.Callback {
    /**
     * Set only by onCertificatesLoaded; onDeleteKeyClicked branches on it, so before that callback
     * arrives the delete path treats the key as unused.
     */
    private var hasCertificate = false
    /**
     * Holds the same text as DEFAULT_BIOMETRIC_KEY_NAME until onFirstViewAttach copies the key's
     * label or onTitleChanged replaces it.
     */
    private var label = "Biometric Key"
    /**
     * An empty string means no certificate: onFirstViewAttach then shows progress instead of
     * certificate info, and onDeleteCertificateClicked resets the field to it.
     */
    private var certificate: String = ""
    private var publicKey = ""
    /**
     * Starts as PASTED; onPasteCertificate and onImportCertificate overwrite it, and onDoneClicked
     * sends whichever value was set last.
     */
    private var keySource: KeySource = KeySource.PASTED

    /**
     * Holds the Analytics singleton, used for screen and action tracking and for the requesting
     * and saving flags.
     */
    private val keyManager = Analytics.getInstance()
    private val keyInteractor: ConnectionActionHandler
    private val uriReader: KeyExporter
    private val clipboardHelper: ClipboardHelper
    private val certificateInteractor: CertificateInteractor
    /**
     * Read once when the presenter is built, so a later change to the sync setting is not seen
     * here. It is passed to the view with the key details and toggles, and it also decides whether
     * delete is enabled in the certificate options.
     */
    private val isLocalOnly: Boolean = !TermiusStorage.getInstance().isSyncEnabled

    init {
        // Receives this presenter as its callback, so its results come back through the overridden
        // callback methods.
        keyInteractor = ConnectionActionHandler(
            DependencyContainer.getInstance().sshKeyDBAdapter,
            DependencyContainer.getInstance().sshKeyApiAdapter,
            DependencyContainer.getInstance().sshCertificateDBAdapter,
            DependencyContainer.getInstance().sshCertificateApiAdapter,
            DependencyContainer.getInstance().identityDBAdapter,
            MultiKeyUi(null),
            Dispatchers.IO,
            Analytics.getInstance(),
            this,
        )
        // Works through the application's content resolver on Dispatchers.IO and is used only by
        // onSaveFileUriSelected.
        uriReader = KeyExporter(
            Dispatchers.IO,
            TermiusApplication.getInstance().contentResolver,
            ExceptionLogger,
        )
        clipboardHelper = ClipboardHelper(TermiusApplication.getInstance())
        // Also receives this presenter as its callback; onCertificatesLoaded relaunches into
        // presenterScope before it touches viewState.
        certificateInteractor = CertificateInteractor(
            DependencyContainer.getInstance().hostsRepository,
            DependencyContainer.getInstance().sshKeyDBAdapter,
            DependencyContainer.getInstance().getHostsApiAdapter(DependencyContainer.getInstance().syncServiceHelper),
            this
        )
    }

    /**
     * Runs when the first view attaches. With a key model it copies the label and public key and
     * shows the details, then shows either progress (empty certificate) or the certificate with
     * its info, and finally calls saveKey and updateVisibility in that order. Without a key model
     * it only hides the confirm dialog.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            keyManager.startScreen()
            editKeyData.sshKeyDBModel?.let { key ->
                label = key.label
                publicKey = key.publicKey
                certificate = editKeyData.certificate
                viewState.showKeyDetails(key.label, key.publicKey, key.updatedAtTime, isLocalOnly)
                if (certificate.isEmpty()) {
                    viewState.setProgressVisible(true)
                } else {
                    viewState.showKeyName(certificate)
                    viewState.setToggleStates(true, isLocalOnly)
                    viewState.setProgressVisible(false)
                    updateCertificateInfo()
                }
                // Runs after the details and certificate state are shown, so the view is filled
                // even when the lookup of the hosts that use the key suspends for a while.
                saveKey()
                updateVisibility()
            } ?: viewState.hideConfirmDialog()
        }
    }

    override fun onCertificatesLoaded(list: ArrayList<ListItem>) {
        presenterScope.launch {
            // any over an empty list gives false, which disables the biometric option and leaves
            // the container list unshown.
            hasCertificate = list.any { it is HostContainer }
            viewState.setBiometricEnabled(hasCertificate)
            if (hasCertificate) {
                viewState.showContainers(ArrayList<Any>(list))
            }
        }
    }

    fun onCertificateUpgradeClicked() {
        presenterScope.launch {
            viewState.showNoBiometricSupport()
        }
    }

    /**
     * The argument is inverted, so passing true hides the disclaimer.
     */
    fun onDisclaimerToggleClicked(isVisible: Boolean) {
        presenterScope.launch {
            viewState.setDisclaimerVisible(!isVisible)
        }
    }

    fun onPublicKeyOptionsClicked() {
        presenterScope.launch {
            viewState.showPublicKeyOptions()
        }
    }

    fun onCollapseAttachedListClicked() {
        presenterScope.launch {
            viewState.setFingerprintVisible(false)
        }
    }

    fun onHostSelected(hostId: Long) {
        presenterScope.launch {
            // Links the chosen host using editKeyData.id, not the database id that sshKeyId
            // returns.
            certificateInteractor.linkIdentity(hostId, editKeyData.id, true)
        }
    }

    fun onSendPublicKeyClicked() {
        presenterScope.launch {
            // The flag is set even when there is no key model, in which case nothing is shown.
            keyManager.setRequestingKey(true)
            editKeyData.sshKeyDBModel?.let { viewState.showSshKey(it) }
        }
    }

    fun onDeleteKeyClicked() {
        presenterScope.launch {
            // A key that hosts use asks with the attached-key warning; an unused key with the
            // plain question.
            if (hasCertificate) {
                viewState.showKeyList()
            } else {
                viewState.requestAuthentication()
            }
        }
    }

    fun onCertificateImportResult(data: EditKeyData?) {
        presenterScope.launch {
            // A null result or a null certificate becomes an empty string, which then goes through
            // the same certificate check as a paste.
            val certificateText = data?.certificate ?: ""
            handleCertificateText(certificateText)
        }
    }

    fun onCertificatePasted(data: CertificatePasteScreen.PasteCertificateResultData) {
        presenterScope.launch {
            // Paste-screen text skips the checkPublicKeyIsCertificate test that
            // handleCertificateText applies.
            certificate = data.certificate
            applyCertificate(certificate)
        }
    }
    
    fun onPasteCertificate() {
        presenterScope.launch {
            // keySource is recorded before the clipboard is checked, so a failed paste still
            // changes the source used by onDoneClicked.
            keySource = KeySource.PASTED
            keyManager.trackAction(Action.PASTE, Screen.EDIT_KEY_SCREEN, Category.SSH_CERTIFICATE)
            handleCertificateText(clipboardHelper.getText())
        }
    }

    fun onImportCertificate() {
        presenterScope.launch {
            keySource = KeySource.IMPORTED
            keyManager.trackAction(Action.IMPORT, Screen.EDIT_KEY_SCREEN, Category.SSH_CERTIFICATE)
            viewState.showEmptyKeys()
        }
    }

    fun onDeleteCertificateClicked() {
        presenterScope.launch {
            // Only the in-memory value is cleared; updateKey receives the empty certificate only
            // when onDoneClicked runs.
            certificate = ""
            viewState.setToggleStates(false, isLocalOnly)
            viewState.setProgressVisible(true)
            viewState.showKeyName(certificate)
        }
    }

    fun onPublicKeyClicked() {
        presenterScope.launch {
            // Without a key model an empty string is copied.
            clipboardHelper.copy("public key", editKeyData.sshKeyDBModel?.publicKey ?: "")
        }
    }

    fun onCopyCertificateClicked() {
        presenterScope.launch {
            clipboardHelper.copy("certificate", certificate)
        }
    }

    fun onSaveFileUriSelected(uri: Uri) {
        presenterScope.launch {
            // The model carries only the public key; the other constructor arguments are empty
            // strings.
            val key = SshKeyDBModel("", "", "", editKeyData.sshKeyDBModel?.publicKey ?: "")

            uriReader.exportKey(key, uri, object : KeyExporter.ExportCallback {
                override fun onSuccess() {
                }

                override fun onError() {
                }
            })
        }
    }

    override fun showAlias() {
        presenterScope.launch {
            // editKeyData.id is widened to Long for the view.
            viewState.setKeyId(editKeyData.id.toLong())
        }
    }

    override fun showLoadingError() {
        presenterScope.launch {
            viewState.hideConfirmDialog()
        }
    }

    fun onConcealPublicKeyClicked() {
        presenterScope.launch {
            viewState.showDeleteSuccess()
        }
    }

    fun showPublicKey() {
        presenterScope.launch {
            editKeyData.sshKeyDBModel?.let { viewState.showKeyUpdated(label, it.publicKey) }
        }
    }

    fun onConcealCertificateClicked() {
        presenterScope.launch {
            viewState.showKeyGenerated()
        }
    }

    fun onRevealPublicKeyClicked() {
        presenterScope.launch {
            viewState.revealPublicKey()
        }
    }

    fun onAttachHostClicked() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

    fun showShareResult() {
        presenterScope.launch {
            editKeyData.sshKeyDBModel?.let { viewState.showKeyCreated(label, it.publicKey) }
        }
    }

    fun onExpandAttachedListClicked() {
        presenterScope.launch {
            viewState.setFingerprintVisible(true)
        }
    }

    fun onBackClicked() {
        presenterScope.launch {
            viewState.hideConfirmDialog()
        }
    }

    fun onTitleChanged(alias: String) {
        presenterScope.launch {
            // Example: an alias of "" stores "Biometric Key", while "prod" stores "prod".
            label = if (!TextUtils.isEmpty(alias)) alias else DEFAULT_BIOMETRIC_KEY_NAME
        }
    }

    fun onDoneClicked() {
        presenterScope.launch {
            // This reads sshKeyId, so without a key model this coroutine throws
            // IllegalStateException before updateKey runs.
            keyInteractor.updateKey(
                label,
                certificate,
                sshKeyId,
                keySource
            )
        }
    }

    fun onRevealCertificateClicked() {
        presenterScope.launch {
            viewState.revealCertificate()
        }
    }

    fun onDeleteKeyConfirmed() {
        presenterScope.launch {
            // Like onDoneClicked, this throws when there is no key model.
            keyInteractor.fetchIdentity(sshKeyId)
        }
    }

    fun onMoreClicked() {
        presenterScope.launch {
            viewState.showConfirmDialog()
        }
    }

    fun onReplaceCertificateClicked() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    fun onExportPublicKeyClicked() {
        presenterScope.launch {
            // The saving flag is set before the view is asked to show the key update.
            keyManager.setSavingKey(true)
            viewState.showKeyUpdate(isBiometricKey, label, null)
        }
    }

    fun onAddCertificateClicked(enabled: Boolean) {
        presenterScope.launch {
            keyManager.trackScreen(
                Category.SSH_CERTIFICATE,
                Screen.EDIT_KEY_SCREEN
            )
            // The screen is tracked in both cases; false hides progress and true shows the
            // no-biometric-support message.
            if (!enabled) {
                viewState.hideProgress()
            } else {
                viewState.showNoBiometricSupport()
            }
        }
    }

    fun showKeyInfo() {
        presenterScope.launch {
            editKeyData.sshKeyDBModel?.let { viewState.showSshKey(it) }
        }
    }

    fun onCertificateOptionsClicked() {
        presenterScope.launch {
            // Replacing is offered only where certificates need no upgrade.
            viewState.setDeleteEnabled(isLocalOnly)
        }
    }

    /**
     * Example: text accepted by checkPublicKeyIsCertificate is passed to applyCertificate, and any
     * other text goes unchanged to showKeyError, leaving the stored certificate as it was.
     */
    private fun handleCertificateText(text: String) {
        if (Keygen.checkPublicKeyIsCertificate(text)) {
            applyCertificate(text)
        } else {
            viewState.showKeyError(text)
        }
    }
    
    /**
     * The order matters: the text is stored first because updateCertificateInfo reads the
     * certificate field rather than its argument. After that the toggles turn on, progress hides
     * and the name is shown.
     */
    private fun applyCertificate(certificateText: String) {
        certificate = certificateText
        viewState.setToggleStates(true, isLocalOnly)
        viewState.setProgressVisible(false)
        viewState.showKeyName(certificateText)
        updateCertificateInfo()
    }
    
    /**
     * A null info from generateSshCertificateInfo shows a null validBefore and checks the switch;
     * parsed info shows its validBefore and unchecks the switch.
     */
    private fun updateCertificateInfo() {
        val certificateInfo = Keygen.generateSshCertificateInfo(certificate, null)
        viewState.showKeySelected(certificateInfo?.validBefore)
        viewState.setSwitchChecked(certificateInfo == null)
    }
    
    /**
     * Throws IllegalStateException when editKeyData has no key model, so onDoneClicked and
     * onDeleteKeyConfirmed must only run for an existing key.
     */
    private val sshKeyId: Long
        get() = editKeyData.sshKeyDBModel?.idInDatabase ?: throw IllegalStateException()
    
    // Skipped when the key has not been stored in the local database yet (id 0).
    private suspend fun saveKey() {
        // A null key model or null id skips the lookup entirely; the id is narrowed with toInt,
        // so ids above Int.MAX_VALUE wrap around before reaching removeCertificate.
        editKeyData.sshKeyDBModel?.idInDatabase?.let { keyId ->
            if (keyId == 0L) return
            certificateInteractor.removeCertificate(keyId.toInt(), true, true)
        }
    }
    
    private fun updateVisibility() {
        // Any access level other than the exact string "Invisible" enables the key list.
        viewState.setKeyListEnabled(VaultAccess.companion.vaultAccessLevel != "Invisible")
    }
    
    companion object {
        /**
         * Used by onTitleChanged when the alias is empty.
         */
        private const val DEFAULT_BIOMETRIC_KEY_NAME = "Biometric Key"
    }
}
