/*
 * Reads the password field and hands it to the presenter as a char array. It disables Continue and
 * shows an error while waiting, and navigates on when the presenter calls proceed with a token.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.binding.TwoFactorPasswordScreenBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TwoFactorPasswordView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.presenters.totp.TwoFactorPasswordPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The first step of turning two-factor on or off: the password, traded for a security token that the next
 * step (the provider picker to turn it on, the code to turn it off, by the activity's action) gets.
 */
class TwoFactorPasswordScreen : MvpAppCompatFragment(), TwoFactorPasswordView {

    private var binding: TwoFactorPasswordScreenBinding? = null
    private val ui: TwoFactorPasswordScreenBinding
        get() = binding ?: throw IllegalStateException()

    private val presenter by moxyPresenter { TwoFactorPasswordPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TwoFactorPasswordScreenBinding.inflate(inflater, container, false)
        ui.twoFactorPasswordContinue.setOnClickListener {
            // A null Editable counts as empty and gives a zero-length array.
            val text = ui.twoFactorPasswordInput.text ?: ""
            // The array is sized to the text and filled from it, so "abc" becomes the three chars
            // a, b and c.
            presenter.onContinueClicked(CharArray(text.length).also { text.toString().toCharArray(it) })
        }
        return ui.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showProgress() {
        ui.twoFactorPasswordContinue.isEnabled = false
        // A new attempt hides the previous error until the result arrives.
        ui.twoFactorPasswordError.visibility = View.GONE
    }

    override fun hideProgress() {
        // Continue comes back whatever the field holds.
        ui.twoFactorPasswordContinue.isEnabled = true
    }

    override fun showError(message: String?) {
        ui.twoFactorPasswordError.visibility = View.VISIBLE
        ui.twoFactorPasswordError.text = message
    }

    override fun proceed(securityToken: String?) {
        // Only ACTION_DISABLE leads to turning two-factor off; any other action, null included,
        // goes to the provider picker.
        val action = if (requireActivity().intent.action == RequireTwoFactorAuthActivity.ACTION_DISABLE) {
            R.id.action_twoFactorPasswordScreen_to_disableTwoFactorAuthScreen
        } else {
            R.id.action_twoFactorPasswordScreen_to_chooseTwoFactorProviderScreen
        }
        // A null token is still put in the bundle, and the screens that read it with orEmpty
        // receive an empty string.
        findNavController().navigate(action, bundleOf(RequireTwoFactorAuthActivity.SECURITY_TOKEN to securityToken))
    }
}
