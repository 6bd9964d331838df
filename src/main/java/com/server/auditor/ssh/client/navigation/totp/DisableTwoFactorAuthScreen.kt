/*
 * Turns two-factor off. Each edit of the code field goes to the presenter. The button starts
 * disabled and then follows setConnectEnabled and the loading callbacks, and every error outcome
 * lands in one error line through showErrorMessage. The security token comes from the navigation
 * arguments and is empty if absent.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import app.binding.DisableTwoFactorAuthScreenBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.SessionView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.presenters.totp.DisableTwoFactorAuthPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Turns two-factor off with a current code and the security token of the password step; on success the
 * activity ends with RESULT_OK. The presenter speaks SessionView: its connection, host settings, save button
 * and session count commands are the step-required, network, unexpected/expired and throttled outcomes.
 */
class DisableTwoFactorAuthScreen : MvpAppCompatFragment(), SessionView {

    private var binding: DisableTwoFactorAuthScreenBinding? = null
    private val ui: DisableTwoFactorAuthScreenBinding
        get() = binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter {
        DisableTwoFactorAuthPresenter(requireArguments().getString(RequireTwoFactorAuthActivity.SECURITY_TOKEN).orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DisableTwoFactorAuthScreenBinding.inflate(inflater, container, false)
        return ui.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initView() {
        // Starts disabled with nothing typed; only setConnectEnabled, or hideLoading with text
        // present, turns it on.
        ui.twoFactorDisableButton.isEnabled = false
        // The code is trimmed at both ends before sending, so " 123456 " reaches the presenter as
        // "123456"; spaces inside it stay.
        ui.twoFactorDisableCodeInput.doAfterTextChanged { presenter.onCodeEntered(it?.toString().orEmpty().trim()) }
        ui.twoFactorDisableButton.setOnClickListener { presenter.disableTwoFactor() }
    }

    /** An authenticator app makes its own codes: there is nothing to send again. */
    override fun proceed() = Unit

    override fun showKeyboard() {
        ui.twoFactorDisableCodeInput.requestFocus()
    }

    override fun showLoading() {
        ui.twoFactorDisableButton.isEnabled = false
    }

    override fun hideLoading() {
        // Re-enables only if the field holds non-blank text, so a field cleared during a request
        // stays disabled.
        ui.twoFactorDisableButton.isEnabled = !ui.twoFactorDisableCodeInput.text.isNullOrBlank()
    }

    override fun setConnectEnabled(isConnectEnabled: Boolean) {
        ui.twoFactorDisableButton.isEnabled = isConnectEnabled
    }

    override fun showErrorMessage(errorMessage: String?) {
        // A null message hides the error line; any other message shows it and replaces the
        // previous one.
        ui.twoFactorDisableError.visibility = if (errorMessage != null) View.VISIBLE else View.GONE
        ui.twoFactorDisableError.text = errorMessage
    }

    /**
     * This and hideSaveButton both show the unexpected-error text.
     */
    override fun showConnectionStatus() = showErrorMessage(getString(R.string.login_registration_unexpected_error))

    override fun showHostSettings() = showErrorMessage(getString(R.string.toast_internet_available))

    override fun hideSaveButton() = showErrorMessage(getString(R.string.login_registration_unexpected_error))

    override fun showSaveButton() = showErrorMessage(getString(R.string.two_factor_token_expired))

    /**
     * The number fills the throttled message's format argument.
     */
    override fun showSessionCount(i: Int) = showErrorMessage(getString(R.string.two_factor_throttled, i))

    /** Nothing opens a terminal from this step. */
    override fun showTerminal() = Unit

    override fun closeScreen() {
        requireActivity().apply {
            // RESULT_OK is set before finish so the caller sees success.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
