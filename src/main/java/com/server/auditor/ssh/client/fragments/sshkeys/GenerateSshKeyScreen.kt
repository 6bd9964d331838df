/*
 * Fragment view for SSH key generation under a Moxy presenter. It forwards label, passphrase,
 * confirmation, type and button events to GenerateSshKeyPresenter and applies the states the
 * presenter sends back through withStartedViews. The binding exists only between onCreateView and
 * onDestroyView. Results go to the host activity: showSaved sets OK with the saved key id,
 * showCancelled sets CANCELED and finishes, and showDone finishes with whatever result was set
 * before.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import app.binding.GenerateSshKeyBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.KeyGenerationView
import com.server.auditor.ssh.client.presenters.sshkeys.GenerateSshKeyPresenter
import lifecycle.withStartedViews
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The key generator that "sshKeyGenerationFlow" opens: label, type and passphrase. The stored key
 * goes back as "new_ssh_key_id".
 */
class GenerateSshKeyScreen : MvpAppCompatFragment(), KeyGenerationView {

    private var _binding: GenerateSshKeyBinding? = null
    /**
     * Throws when used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    /**
     * An absent bundle, a missing key or the no-vault value all give null. Example: 42 stays 42,
     * while a missing value falls back to -1024 and becomes null.
     */
    private val presenter by moxyPresenter {
        // -1024 stands for "no vault" in the flows' extras.
        val encryptedWith = arguments?.getLong("current_encrypted_with", NO_VAULT)?.takeIf { it != NO_VAULT }
        GenerateSshKeyPresenter(encryptedWith)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = GenerateSshKeyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionBar.title.setText(R.string.ssh_key_generate_title)
        // Only the title and back button of the shared action bar are used. Back is a cancel
        // request to the presenter, not a direct finish.
        binding.actionBar.moreButton.visibility = View.GONE
        binding.actionBar.saveButton.visibility = View.GONE
        binding.actionBar.backButton.setOnClickListener { presenter.onCancelClicked() }
        binding.labelEdit.doAfterTextChanged { presenter.onLabelChanged(it?.toString().orEmpty()) }
        binding.passphraseEdit.doAfterTextChanged { presenter.onPassphraseChanged(it?.toString().orEmpty()) }
        binding.confirmationEdit.doAfterTextChanged { presenter.onConfirmationChanged(it?.toString().orEmpty()) }
        // Any id other than the ECDSA and RSA buttons, including the -1 a cleared group reports,
        // selects Ed25519.
        binding.typeGroup.setOnCheckedChangeListener { _, checkedId ->
            presenter.onTypeSelected(
                when (checkedId) {
                    R.id.generate_key_type_ecdsa -> GenerateSshKeyPresenter.TYPE_ECDSA
                    R.id.generate_key_type_rsa -> GenerateSshKeyPresenter.TYPE_RSA
                    else -> GenerateSshKeyPresenter.TYPE_ED25519
                }
            )
        }
        binding.generateButton.setOnClickListener { presenter.onGenerateClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun showKeyGenerated() = withStartedViews {
        // A generated key locks the inputs. They unlock again only through hideProgress or
        // showEmptyState.
        setInputsEnabled(false)
    }

    override fun hideProgress() = withStartedViews {
        binding.progress.visibility = View.GONE
        setInputsEnabled(true)
    }

    override fun showPassphraseError() = withStartedViews {
        binding.confirmationLayout.error = getString(R.string.ssh_key_passphrases_differ)
    }

    override fun showNoKeys() = withStartedViews {
        showMessage(getString(R.string.ssh_key_generate_failed))
    }

    override fun showNameError(message: String) = withStartedViews {
        binding.labelLayout.error = message
    }

    /**
     * Resets the screen for editing: both field errors cleared, progress and message hidden,
     * inputs enabled.
     */
    override fun showEmptyState() = withStartedViews {
        binding.labelLayout.error = null
        binding.confirmationLayout.error = null
        binding.progress.visibility = View.GONE
        binding.messageText.visibility = View.GONE
        setInputsEnabled(true)
    }

    override fun showDone() = withStartedViews {
        // Sets no result itself, so the activity finishes with the one showSaved set, or the
        // default when none was set.
        requireActivity().finish()
    }

    override fun setGenerateEnabled(enabled: Boolean) = withStartedViews {
        binding.generateButton.isEnabled = enabled
        // Enabling clears a label error, while disabling keeps any error shown.
        if (enabled) binding.labelLayout.error = null
    }

    override fun showStorageError() = withStartedViews {
        showMessage(getString(R.string.ssh_key_storage_failed))
    }

    override fun showKeyError(message: String) = withStartedViews {
        showMessage(message)
    }

    override fun showCancelled() = withStartedViews {
        requireActivity().setResult(Activity.RESULT_CANCELED)
        requireActivity().finish()
    }

    override fun showConfirmation() = withStartedViews {
        binding.confirmationLayout.error = null
    }

    override fun showLoading() = withStartedViews {
        binding.messageText.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
    }

    override fun showRetry() = withStartedViews {
        // The button now reads as a retry and is enabled without waiting for the field checks.
        binding.generateButton.setText(R.string.ssh_key_generate_again)
        binding.generateButton.isEnabled = true
    }

    override fun showSaved() = withStartedViews {
        showMessage(getString(R.string.ssh_key_generated))
        // Sets the result without finishing the activity. The key id is read from the presenter at
        // this moment.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("new_ssh_key_id", presenter.savedKeyId))
    }

    private fun showMessage(message: String) {
        binding.messageText.text = message
        binding.messageText.visibility = View.VISIBLE
    }

    private fun setInputsEnabled(enabled: Boolean) {
        binding.labelEdit.isEnabled = enabled
        binding.passphraseEdit.isEnabled = enabled
        binding.confirmationEdit.isEnabled = enabled
        // Disabling the radio group alone leaves its buttons clickable, so each child is set in
        // turn. The generate button is handled separately.
        for (i in 0 until binding.typeGroup.childCount) {
            binding.typeGroup.getChildAt(i).isEnabled = enabled
        }
    }

    private companion object {
        const val NO_VAULT = -1024L
    }
}
