/*
 * Turns on authenticator-based two-factor. The presenter fills in the secret and account line,
 * receives every edit of the code field and each Enable click, and drives the button and error
 * text through the view callbacks. The security token from the previous step is read when the
 * presenter is created, and becomes an empty string if absent.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import app.binding.ConfigureTotpScreenBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ConfigureTotpView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.presenters.totp.ConfigureTotpPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Shows the secret to add to an authenticator app and turns two-factor on with a current code from it; on
 * success the activity ends with RESULT_OK.
 */
class ConfigureTotpScreen : MvpAppCompatFragment(), ConfigureTotpView {

    private var binding: ConfigureTotpScreenBinding? = null
    private val ui: ConfigureTotpScreenBinding
        get() = binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter {
        ConfigureTotpPresenter(requireArguments().getString(RequireTwoFactorAuthActivity.SECURITY_TOKEN).orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ConfigureTotpScreenBinding.inflate(inflater, container, false)
        // Every edit, deletions included, goes to the presenter as plain text; a null Editable
        // becomes an empty string.
        ui.totpCodeInput.doAfterTextChanged { presenter.onCodeChanged(it?.toString().orEmpty()) }
        ui.totpEnableButton.setOnClickListener { presenter.onEnableClicked() }
        return ui.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showSecret(secret: String?, email: String?, issuer: String?) {
        ui.totpSecret.text = secret
        // The issuer and email fill the account format in that argument order. A null secret
        // leaves the secret view empty.
        ui.totpAccount.text = getString(R.string.two_factor_totp_account, issuer, email)
    }

    override fun showProgress() {
        ui.totpEnableButton.isEnabled = false
    }

    override fun hideProgress() {
        // After a request, Enable comes back only if a code is still typed; a field cleared in the
        // meantime keeps it disabled.
        ui.totpEnableButton.isEnabled = !ui.totpCodeInput.text.isNullOrBlank()
    }

    override fun setEnableButtonEnabled(enabled: Boolean) {
        ui.totpEnableButton.isEnabled = enabled
    }

    override fun showError(message: String?) {
        // A null message hides the error line, and any other message, even an empty one, shows it.
        ui.totpCodeError.visibility = if (message != null) View.VISIBLE else View.GONE
        ui.totpCodeError.text = message
    }

    override fun closeEnabled() {
        requireActivity().apply {
            // The result is set before finish so the calling screen receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
