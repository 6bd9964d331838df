/*
 * The text box is filled from the certificate argument only on first creation, so a re-created
 * screen keeps what the user had typed. On save, the trimmed text is checked with Keygen: first
 * whether it is a certificate at all, then, when a non-blank public key was passed, whether
 * certificate info can be generated for that key. The first failing check sets its error on the
 * input layout and the screen stays. Passing text is wrapped in PasteCertificateResultData and the
 * screen pops.
 */
package com.server.auditor.ssh.client.keymanager

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.binding.CertificatePasteBinding
import com.server.auditor.ssh.client.R
import com.valmenex.termius.libtermius.Keygen
import kotlinx.parcelize.Parcelize

/**
 * Takes an OpenSSH certificate that the user pastes or types and hands it back to the screen that
 * opened it, under CERTIFICATE_PASTE_SCREEN_RESULT_KEY of that screen's saved state. Text that is no
 * certificate, or a certificate of another key than the "publicKey" argument, is refused.
 */
class CertificatePasteScreen : Fragment() {

    /**
     * Parcelable so that a SavedStateHandle can hold it.
     */
    @Parcelize
    data class PasteCertificateResultData(val certificate: String) : Parcelable

    private var _binding: CertificatePasteBinding? = null
    /**
     * Throws IllegalStateException when read outside onCreateView to onDestroyView.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CertificatePasteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionBar.title.setText(R.string.certificate_paste_title)
        binding.actionBar.moreButton.visibility = View.GONE
        binding.actionBar.backButton.setOnClickListener { findNavController().popBackStack() }
        binding.actionBar.saveButton.setOnClickListener { onSaveClicked() }
        if (savedInstanceState == null) {
            binding.certificateEdit.setText(arguments?.getString(ARG_CERTIFICATE).orEmpty())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onSaveClicked() {
        val certificate = binding.certificateEdit.text?.toString().orEmpty().trim()
        // A missing or blank public key skips the second check, so any certificate is then
        // accepted.
        val publicKey = arguments?.getString(ARG_PUBLIC_KEY)?.takeIf { it.isNotBlank() }
        val error = when {
            !Keygen.checkPublicKeyIsCertificate(certificate) -> R.string.certificate_paste_not_a_certificate
            publicKey != null && Keygen.generateSshCertificateInfo(certificate, publicKey) == null ->
                R.string.certificate_paste_other_key
            else -> null
        }
        if (error != null) {
            binding.certificateInputLayout.error = getString(error)
            return
        }
        val navController = findNavController()
        // Set before popping, so the previous screen finds the result when it comes back; with no
        // previous entry nothing is stored and the screen still pops.
        navController.previousBackStackEntry?.savedStateHandle?.set(RESULT_KEY, PasteCertificateResultData(certificate))
        navController.popBackStack()
    }

    companion object {
        const val RESULT_KEY = "CERTIFICATE_PASTE_SCREEN_RESULT_KEY"
        const val ARG_PUBLIC_KEY = "publicKey"
        const val ARG_CERTIFICATE = "certificate"
    }
}
