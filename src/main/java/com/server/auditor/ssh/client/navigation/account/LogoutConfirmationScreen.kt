/*
 * Fragment view for the logout presenter. The back button reports a dismissal and the logout
 * button a confirmation. The presenter answers by filling in the text, showing progress, or
 * calling logout or dismiss. The binding is held only while the view exists, and callbacks without
 * it do nothing.
 */
package com.server.auditor.ssh.client.navigation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.LogoutConfirmationScreenBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.LogoutConfirmationView
import com.server.auditor.ssh.client.presenters.account.LogoutConfirmationPresenter
import logout.LogoutHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The screen of AccountLogoutFlow: tells what signing out does and signs the account out of this device.
 * The flow ends RESULT_OK once signed out, cancelled when left with back.
 */
class LogoutConfirmationScreen : MvpAppCompatFragment(), LogoutConfirmationView {

    private var binding: LogoutConfirmationScreenBinding? = null

    private val presenter by moxyPresenter { LogoutConfirmationPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LogoutConfirmationScreenBinding.inflate(inflater, container, false)
        this.binding = binding
        // This screen uses only the shared action bar's back button; more and save are hidden.
        binding.actionBar.moreButton.visibility = View.GONE
        binding.actionBar.saveButton.visibility = View.GONE
        binding.actionBar.backButton.setOnClickListener { presenter.onLogoutDismissed() }
        binding.logoutButton.setOnClickListener { presenter.onLogoutConfirmed() }
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showLogoutConfirmation() {
        binding?.run {
            title.setText(R.string.logout_confirmation_title)
            description.setText(R.string.logout_confirmation_description)
            logoutButton.isEnabled = true
        }
    }

    override fun showLogoutProgress() {
        binding?.run {
            // Disabled while signing out, so repeated taps can't start another logout;
            // showLogoutConfirmation turns it back on.
            logoutButton.isEnabled = false
            logoutButton.setText(R.string.logout_in_progress)
        }
    }

    override fun logout() {
        val activity = requireActivity()
        // The local sign-out runs before the result is set and the activity finishes, so the
        // caller sees RESULT_OK only after LogoutHelper.logout has returned.
        LogoutHelper.logout(activity, false)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun dismiss() {
        val activity = requireActivity()
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
