/*
 * Fragment view for the change e-mail presenter. initView wires the back button and the change
 * button, which passes the three inputs as plain strings. The presenter drives the rest through
 * the view callbacks: errors, progress and the current e-mail are shown in place.
 * finishWithSuccess ends the host activity with RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.ChangeEmailBinding
import com.server.auditor.ssh.client.contracts.account.ChangeEmailView
import com.server.auditor.ssh.client.presenters.account.ChangeEmailPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The change e-mail screen of "ChangeEmailFlow": the new e-mail with the password (and the two-factor code when
 * the account has it on); done, the flow ends as OK.
 */
class ChangeEmailScreen : MvpAppCompatFragment(), ChangeEmailView {

    private val presenter by moxyPresenter { ChangeEmailPresenter() }

    private var _binding: ChangeEmailBinding? = null
    /**
     * Throws IllegalStateException when read without a view, so each callback here expects to run
     * between onCreateView and onDestroyView.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChangeEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initView() {
        binding.backButton.setOnClickListener { requireActivity().finish() }
        binding.changeButton.setOnClickListener {
            // An untouched code field is sent as an empty string, never null.
            presenter.onChangeEmailClick(
                binding.emailInput.text.toString(),
                binding.passwordInput.text.toString(),
                binding.codeInput.text.toString()
            )
        }
    }

    override fun setCurrentEmail(email: String) {
        binding.currentEmail.text = email
    }

    override fun showErrors(emailError: String, message: String) {
        // An empty string hides its line, so passing "" for either clears that error. For example,
        // showErrors("", msg) shows only the message.
        binding.emailError.text = emailError
        binding.emailError.isVisible = emailError.isNotEmpty()
        binding.message.text = message
        binding.message.isVisible = message.isNotEmpty()
    }

    override fun showProgress() {
        binding.progress.isVisible = true
        // The button stays disabled until hideProgress, which blocks a second submit while one is
        // running.
        binding.changeButton.isEnabled = false
    }

    override fun hideProgress() {
        binding.progress.isVisible = false
        binding.changeButton.isEnabled = true
    }

    override fun finishWithSuccess() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }
}
