/*
 * Shows an SSH key for editing and forwards every edit, tap and pasted result to an
 * EditSshKeyPresenter, which answers through the KeyEditView methods below. The presenter is built
 * once from the fragment arguments. It receives the parcelled key data and, unless the extra holds
 * the no-vault marker, the id of the vault the key is encrypted with. Private keys and
 * certificates are pasted on separate navigation destinations, and their results come back through
 * this destination's saved state handle to the presenter. The EditKeyData last shown is kept so
 * that the paste step and the saved result can read it.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import app.binding.SshKeyEditorBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.KeyEditView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.keymanager.CertificatePasteScreen
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.sshkeys.EditSshKeyPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The SSH key editor that "sshKeyFlow" opens with the key data of a pasted, imported or stored key
 * ("sshKeyData") or of a pasted certificate. The private key is pasted on its own step; a saved key
 * goes back as "new_ssh_key_id".
 */
class SshKeyEditorScreen : MvpAppCompatFragment(), KeyEditView {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; reading binding outside
     * that window throws IllegalStateException.
     */
    private var _binding: SshKeyEditorBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    /**
     * Set by showKeyData and null until then. While it is null, the paste step opens empty and a
     * save reports key id 0.
     */
    private var shownKeyData: EditKeyData? = null

    /**
     * moxyPresenter keeps the presenter across configuration changes, so this block reads the
     * arguments only when the presenter is first created.
     */
    private val presenter by moxyPresenter {
        val arguments = requireArguments()
        // API 33 added the type-checked getParcelable overload; older releases fall back to the
        // deprecated untyped one.
        val keyData = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("sshKeyData", EditKeyData::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable("sshKeyData")
        }
        // -1024 stands for "no vault" in the flows' extras.
        val encryptedWith = arguments.getLong("current_encrypted_with", NO_VAULT).takeIf { it != NO_VAULT }
        EditSshKeyPresenter(keyData, encryptedWith)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SshKeyEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires every input to the presenter. The text watchers pass the field's text as a non-null
     * string, so an empty field gives an empty string. The action bar's save button is hidden
     * because saving goes through the body's saveButton, and its more button asks for deletion.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionBar.saveButton.visibility = View.GONE
        binding.actionBar.backButton.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.actionBar.moreButton.setOnClickListener { confirmDelete() }
        binding.labelEdit.doAfterTextChanged { presenter.onLabelChanged(it?.toString().orEmpty()) }
        binding.passphraseEdit.doAfterTextChanged { presenter.onPassphraseChanged(it?.toString().orEmpty()) }
        binding.unlockButton.setOnClickListener { presenter.onUnlockClicked() }
        binding.privateKeyEdit.setOnClickListener { openPasteStep() }
        binding.addCertificateButton.setOnClickListener { openCertificatePaste() }
        binding.removeCertificateButton.setOnClickListener { presenter.onRemoveCertificateClicked() }
        binding.saveButton.setOnClickListener { presenter.onSaveClicked() }
        // Observers are bound to viewLifecycleOwner, so they stop with this view and are
        // registered again for the next one.
        observePasteResults()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Each result is taken once and then removed, so a view made again does not receive it twice.
     */
    private fun observePasteResults() {
        // Results are read from this destination's own back stack entry, which the paste screen
        // writes to as its previous entry before popping back.
        val savedStateHandle = findNavController().getBackStackEntry(R.id.sshKeyEditorScreen).savedStateHandle
        savedStateHandle.getLiveData<String>(SshPrivateKeyPasteScreen.RESULT_KEY)
            .observe(viewLifecycleOwner) { privateKey ->
                if (privateKey == null) return@observe
                savedStateHandle.remove<String>(SshPrivateKeyPasteScreen.RESULT_KEY)
                presenter.onPrivateKeyPasted(privateKey)
            }
        val certificateKey = CertificatePasteScreen.RESULT_KEY
        savedStateHandle.getLiveData<CertificatePasteScreen.PasteCertificateResultData>(certificateKey)
            .observe(viewLifecycleOwner) { result ->
                if (result == null) return@observe
                savedStateHandle.remove<CertificatePasteScreen.PasteCertificateResultData>(certificateKey)
                presenter.onCertificatePasted(result.certificate)
            }
    }

    private fun openPasteStep() {
        val navController = findNavController()
        // Navigating only from this destination stops a second tap, or a call from setKeyImported
        // while the paste screen is already on top, from stacking another paste screen. It also
        // avoids using an action that belongs to this destination from elsewhere, which would
        // throw.
        if (navController.currentDestination?.id != R.id.sshKeyEditorScreen) return
        // The paste step starts with the stored private key of the shown key data, or empty when
        // there is none.
        navController.navigate(
            R.id.action_sshKeyEditorScreen_to_sshPrivateKeyPasteScreen,
            bundleOf(SshPrivateKeyPasteScreen.ARG_PRIVATE_KEY to shownKeyData?.sshKeyDBModel?.privateKey.orEmpty())
        )
    }

    /**
     * Passes the public key currently in the field, as last set by showKeyPair, rather than one
     * read from the key data.
     */
    private fun openCertificatePaste() {
        findNavController().navigate(
            R.id.action_sshKeyEditorScreen_to_certificatePasteScreen,
            bundleOf(CertificatePasteScreen.ARG_PUBLIC_KEY to binding.publicKeyEdit.text?.toString().orEmpty())
        )
    }

    /**
     * Deletion goes to the presenter only from the positive button; cancel just dismisses the
     * dialog.
     */
    private fun confirmDelete() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.ssh_key_delete_question)
            .setPositiveButton(R.string.ssh_key_delete) { _, _ -> presenter.onDeleteConfirmed() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showKeyInfo(connectionInfo: ConnectionInfo) = withStartedViews {
        binding.infoText.text = connectionInfo.getString(requireContext())
        binding.infoText.visibility = View.VISIBLE
    }

    /**
     * One flag drives both the passphrase field and its unlock button, so they always show and
     * hide together.
     */
    override fun setPassphraseVisible(isVisible: Boolean) = withStartedViews {
        binding.passphraseLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.unlockButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setGenerateEnabled(arePassphrasesIdentical: Boolean) = withStartedViews {
        binding.unlockButton.isEnabled = arePassphrasesIdentical
    }

    override fun showKeyPair(publicKey: String, privateKey: String) = withStartedViews {
        binding.publicKeyEdit.setText(publicKey)
        binding.privateKeyEdit.setText(privateKey)
    }

    override fun setButtonState(buttonState: ProgressButton.ButtonState) = withStartedViews {
        when (buttonState) {
            ProgressButton.ButtonState.Default -> binding.saveButton.setDefaultButtonState()
            ProgressButton.ButtonState.Indeterminate -> binding.saveButton.setIndeterminateButtonState()
            ProgressButton.ButtonState.Complete -> binding.saveButton.setCompleteButtonState()
        }
    }

    override fun showGenerating() = withStartedViews {
        binding.progress.visibility = View.VISIBLE
    }

    override fun showKeyName(keyName: String) = withStartedViews {
        // Setting text only when it differs avoids a loop: setText fires doAfterTextChanged, which
        // reports the label to the presenter, which may show the name again.
        if (binding.labelEdit.text?.toString() != keyName) binding.labelEdit.setText(keyName)
    }

    override fun showKeyType(keyType: String) = withStartedViews {
        binding.publicKeyLayout.helperText = keyType
    }

    override fun showSavedKey() = withStartedViews {
        // For example, a shown key with database id 42 finishes the activity with RESULT_OK and 42
        // under new_ssh_key_id. With no shown data or no id, 0 is sent instead.
        val keyId = shownKeyData?.sshKeyDBModel?.idInDatabase ?: 0L
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("new_ssh_key_id", keyId))
        requireActivity().finish()
    }

    override fun setKeyImported(isImported: Boolean) = withStartedViews {
        // A key that is not imported sends the user straight to the paste step; openPasteStep's
        // destination check keeps repeated calls from stacking screens.
        if (!isImported) openPasteStep()
    }

    override fun setSaveButtonEnabled(isNameEmpty: Boolean) = withStartedViews {
        binding.saveButton.isEnabled = isNameEmpty
        // Clears any error set by showNameError each time the save button's state is updated.
        binding.labelLayout.error = null
    }

    override fun setPublicKeyVisible(isVisible: Boolean) = withStartedViews {
        binding.publicKeyLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Besides filling the fields, stores keyData for the paste step and the saved result. A
     * non-zero id titles the screen as editing, and zero as new. A blank certificate, such as ""
     * or "  ", hides the certificate field and remove button and shows the add button; any other
     * text does the reverse.
     */
    override fun showKeyData(keyData: EditKeyData, name: String) = withStartedViews {
        shownKeyData = keyData
        binding.actionBar.title.setText(
            if (keyData.id != 0) R.string.ssh_key_edit_title else R.string.ssh_key_new_title
        )
        // Goes through showKeyName so an unchanged label is not set again.
        showKeyName(name)
        binding.privateKeyEdit.setText(keyData.sshKeyDBModel?.privateKey.orEmpty())
        val hasCertificate = keyData.certificate.isNotBlank()
        binding.certificateEdit.setText(keyData.certificate)
        binding.certificateLayout.visibility = if (hasCertificate) View.VISIBLE else View.GONE
        binding.removeCertificateButton.visibility = if (hasCertificate) View.VISIBLE else View.GONE
        binding.addCertificateButton.visibility = if (hasCertificate) View.GONE else View.VISIBLE
    }

    override fun setLoadingVisible(isVisible: Boolean) = withStartedViews {
        binding.progress.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setDeleteEnabled(enabled: Boolean) = withStartedViews {
        // The action bar's more button is the only way into confirmDelete, so hiding it removes
        // deletion from this screen.
        binding.actionBar.moreButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun showKeyDeleted() = withStartedViews {
        // Finishes with RESULT_OK but, unlike showSavedKey, puts no key id in the result.
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun showNameError() = withStartedViews {
        binding.labelLayout.error = getString(R.string.ssh_key_label_required)
    }

    private companion object {
        /**
         * Also used as getLong's default, so a missing extra is treated the same as the marker.
         */
        const val NO_VAULT = -1024L
    }
}
