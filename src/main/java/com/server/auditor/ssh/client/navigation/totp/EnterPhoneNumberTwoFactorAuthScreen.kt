/*
 * Sends a trimmed phone number to the presenter and shows each outcome as text in a single message
 * line. The presenter gets the security token from the navigation arguments, or an empty string if
 * it is missing. On success RESULT_OK is set on the activity, but the activity is not finished.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.EnterPhoneNumberTwoFactorScreenBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.presenters.EnterPhoneNumberTwoFactorAuthPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Registers a phone number for two-factor by phone (Authy) and tells how the registration ended.
 */
class EnterPhoneNumberTwoFactorAuthScreen : MvpAppCompatFragment(), EnterPhoneNumberTwoFactorAuthView {

    private var binding: EnterPhoneNumberTwoFactorScreenBinding? = null
    private val ui: EnterPhoneNumberTwoFactorScreenBinding
        get() = binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter {
        EnterPhoneNumberTwoFactorAuthPresenter(
            requireArguments().getString(RequireTwoFactorAuthActivity.SECURITY_TOKEN).orEmpty()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = EnterPhoneNumberTwoFactorScreenBinding.inflate(inflater, container, false)
        return ui.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initView() {
        ui.twoFactorPhoneSubmit.setOnClickListener {
            // Only the ends are trimmed, so inner spaces reach the presenter; an empty field sends
            // an empty string.
            presenter.submitPhoneNumber(ui.twoFactorPhoneInput.text?.toString().orEmpty().trim())
        }
    }

    override fun showPhoneInput() {
        // Clearing the message removes the result of an earlier attempt.
        ui.twoFactorPhoneMessage.text = null
        ui.twoFactorPhoneInput.requestFocus()
    }

    override fun showProgress() {
        ui.twoFactorPhoneSubmit.isEnabled = false
    }

    override fun hideProgress() {
        // Re-enabled without looking at the field, so an empty number can be submitted again.
        ui.twoFactorPhoneSubmit.isEnabled = true
    }

    override fun showSuccess() {
        ui.twoFactorPhoneMessage.setText(R.string.two_factor_phone_registered)
        // The activity keeps running with the result already set; whenever it finishes later, it
        // returns RESULT_OK.
        requireActivity().setResult(Activity.RESULT_OK)
    }

    override fun showError(message: String?) {
        // A null message clears the line rather than hiding it.
        ui.twoFactorPhoneMessage.text = message
    }

    override fun showCancel() {
        ui.twoFactorPhoneMessage.setText(R.string.two_factor_phone_retry)
    }

    override fun showSkip() {
        ui.twoFactorPhoneMessage.setText(R.string.two_factor_phone_skip)
    }
}
