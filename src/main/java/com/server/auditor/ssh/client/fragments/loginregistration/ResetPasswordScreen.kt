/*
 * The presenter is built from the navigation arguments and answers through ResetPasswordView.
 * initView wires the buttons, showProgress and hideProgress bracket the request, showResetForm
 * swaps Send for Done, and showSuccess pops back. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.ResetPasswordBinding
import com.server.auditor.ssh.client.contracts.account.ResetPasswordView
import com.server.auditor.ssh.client.help.ConnectionInfo
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.presenters.account.ResetPasswordPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.ResetPasswordScreenArgs

/**
 * The forgotten-password screen: sends the request for the reset mail to the account's e-mail and, once
 * the server took it, says the mail is on its way; done goes back to the password step.
 */
class ResetPasswordScreen : MvpAppCompatFragment(), ResetPasswordView {

    private val args: ResetPasswordScreenArgs by navArgs()

    private val presenter by moxyPresenter {
        // The arguments are read when the presenter is first needed, once the fragment has them.
        ResetPasswordPresenter(args.authMode, args.authenticationModel, args.ssoAllowed, args.passwordRequired)
    }

    private var _binding: ResetPasswordBinding? = null
    /**
     * Throws IllegalStateException for any view access while no view exists.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ResetPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initView() {
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        binding.sendButton.setOnClickListener { presenter.resetPassword() }
        // Done does not navigate by itself; it goes to the presenter, and navigation happens only
        // in showSuccess.
        binding.doneButton.setOnClickListener { presenter.showResetSuccess() }
    }

    override fun setEmail(email: String) {
        binding.email.text = email
    }

    override fun showInfo(info: ConnectionInfo?) {
        binding.info.text = info?.getString(requireContext())
        // A null info clears the text and hides the line.
        binding.info.isVisible = info != null
    }

    override fun showProgress() {
        binding.progress.isVisible = true
        // Send is disabled while the request runs, so repeated taps do not start a second request.
        binding.sendButton.isEnabled = false
    }

    override fun hideProgress() {
        binding.progress.isVisible = false
        binding.sendButton.isEnabled = true
    }

    /**
     * The server took the request: the mail is on its way, and done leads back.
     */
    override fun showResetForm(
        mode: Int,
        authenticationModel: AuthenticationModel,
        isPasswordless: Boolean,
        isEnterpriseFlow: Boolean
    ) {
        binding.sentMessage.isVisible = true
        // Send is hidden rather than disabled, so a later hideProgress that enables it again does
        // not bring it back.
        binding.sendButton.isVisible = false
        binding.doneButton.isVisible = true
    }

    override fun showSuccess() {
        findNavController().navigateUp()
    }
}
