package com.server.auditor.ssh.client.fragments.sshkeys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.binding.SshPrivateKeyPasteBinding
import com.server.auditor.ssh.client.R
import com.valmenex.termius.libtermius.Keygen

/**
 * The paste step of the SSH key flow: the user pastes or types a private key, and a key that the key
 * tools read goes back to the key editor under PRIVATE_KEY_PASTE_SCREEN_RESULT_KEY of its saved
 * state. Text that is no private key is refused. An encrypted key, whose public key needs the
 * passphrase, goes back only when the user continues with it.
 */
class SshPrivateKeyPasteScreen : Fragment() {

    private var _binding: SshPrivateKeyPasteBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SshPrivateKeyPasteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionBar.title.setText(R.string.ssh_key_paste_title)
        binding.actionBar.moreButton.visibility = View.GONE
        binding.actionBar.saveButton.visibility = View.GONE
        binding.actionBar.backButton.setOnClickListener { findNavController().popBackStack() }
        binding.validateButton.setOnClickListener { validate() }
        binding.saveAnywayButton.setOnClickListener {
            if (Keygen.validatePrivateKeyFormat(privateKeyText())) deliver(privateKeyText()) else validate()
        }
        if (savedInstanceState == null) {
            val pasted = arguments?.getString(ARG_PRIVATE_KEY).orEmpty()
            binding.privateKeyEdit.setText(pasted)
            // What came from the clipboard is checked at once, so text that is no key is refused
            // before the user does anything.
            if (pasted.isNotBlank() && !Keygen.validatePrivateKeyFormat(pasted.trim())) {
                binding.privateKeyInputLayout.error = getString(R.string.ssh_key_not_a_private_key)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun validate() {
        val privateKey = privateKeyText()
        binding.saveAnywayButton.visibility = View.GONE
        binding.privateKeyInputLayout.helperText = null
        when {
            !Keygen.validatePrivateKeyFormat(privateKey) ->
                binding.privateKeyInputLayout.error = getString(R.string.ssh_key_not_a_private_key)
            Keygen.checkPrivateKeyEncrypted(privateKey) -> {
                binding.privateKeyInputLayout.error = null
                binding.privateKeyInputLayout.helperText = getString(R.string.ssh_key_encrypted_notice)
                binding.saveAnywayButton.visibility = View.VISIBLE
            }
            else -> deliver(privateKey)
        }
    }

    private fun deliver(privateKey: String) {
        val navController = findNavController()
        navController.previousBackStackEntry?.savedStateHandle?.set(RESULT_KEY, privateKey)
        navController.popBackStack()
    }

    private fun privateKeyText(): String = binding.privateKeyEdit.text?.toString().orEmpty().trim()

    companion object {
        const val RESULT_KEY = "PRIVATE_KEY_PASTE_SCREEN_RESULT_KEY"
        const val ARG_PRIVATE_KEY = "privateKey"
    }
}
