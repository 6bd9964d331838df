/*
 * Fragment view for the change password presenter. An edit to either password field sends both
 * current texts to the presenter, which answers through updateInputFieldError and
 * updateConfirmButtonState. The change button sends both passwords and the code. Every error kind
 * ends in showMessage, which writes one shared message line. Progress hides that line and disables
 * the button. finishWithSuccess ends the host activity with RESULT_OK; navigateUp just finishes
 * it.
 */
package com.server.auditor.ssh.client.navigation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import app.binding.ChangePasswordBinding
import app.util.DurationFormatter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ChangePasswordView
import com.server.auditor.ssh.client.presenters.account.ChangePasswordPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The change password screen of "ChangePasswordFlow": the current and the new password (and the two-factor code
 * when the account has it on); done, the flow ends as OK.
 */
class ChangePasswordScreen : MvpAppCompatFragment(), ChangePasswordView {

    private val presenter by moxyPresenter { ChangePasswordPresenter() }

    private var _binding: ChangePasswordBinding? = null
    /**
     * Throws IllegalStateException when read with no view, so each callback must arrive while the
     * view exists.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChangePasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initView() {
        // Back is routed to the presenter instead of finishing here; finishing comes through
        // navigateUp.
        binding.backButton.setOnClickListener { presenter.onBackClick() }
        // Both fields report together, so the presenter always sees the pair as it stands after
        // the latest edit; the code field isn't watched.
        binding.currentPassword.doAfterTextChanged { onPasswordsChanged() }
        binding.newPassword.doAfterTextChanged { onPasswordsChanged() }
        binding.changeButton.setOnClickListener {
            presenter.onChangePasswordClick(
                binding.currentPassword.text.toString(),
                binding.newPassword.text.toString(),
                binding.codeInput.text.toString()
            )
        }
    }

    private fun onPasswordsChanged() =
        presenter.onPasswordsChanged(binding.currentPassword.text.toString(), binding.newPassword.text.toString())

    /**
     * Every error shares this one line, so a new message replaces the last; it stays visible until
     * showProgressDialog hides it.
     */
    private fun showMessage(message: String) {
        binding.message.text = message
        binding.message.isVisible = true
    }

    override fun showErrorSnackBar(message: String) = showMessage(message)

    override fun showEmptyTokenError() = showMessage(getString(R.string.please_enter_your_otp_code))

    override fun showChangePasswordError() = showMessage(getString(R.string.change_password_error))

    override fun showBadRequestError() = showMessage(getString(R.string.change_password_bad_request))

    override fun showChangePasswordBlocked() =
        showMessage(getString(R.string.new_crypto_migration_security_token_throttled_later))

    override fun showUnexpectedError() = showMessage(getString(R.string.login_registration_unexpected_error))

    override fun showNetworkError() = showMessage(getString(R.string.toast_internet_available))

    override fun showThrottlingError(time: Int) = showMessage(
        getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, DurationFormatter.formatDuration(time))
    )

    override fun showKeyboard() {
        binding.currentPassword.requestFocus()
    }

    override fun showProgressDialog() {
        // Hiding the message when a request starts clears any earlier error.
        binding.message.isVisible = false
        binding.progress.isVisible = true
        binding.changeButton.isEnabled = false
    }

    override fun hideProgressDialog() {
        binding.progress.isVisible = false
        // This re-enables the button whatever updateConfirmButtonState last set, so the presenter
        // must send that state again if the button should stay off.
        binding.changeButton.isEnabled = true
    }

    override fun updateInputFieldError(error: String?) {
        binding.fieldError.text = error
        // Null or empty hides the line; any other text shows it.
        binding.fieldError.isVisible = !error.isNullOrEmpty()
    }

    override fun updateConfirmButtonState(enabled: Boolean) {
        binding.changeButton.isEnabled = enabled
    }

    override fun finishWithSuccess() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun navigateUp() {
        requireActivity().finish()
    }
}
