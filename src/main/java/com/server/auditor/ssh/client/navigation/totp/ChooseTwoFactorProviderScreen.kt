/*
 * Lists two-factor providers as radio buttons and lets one be chosen before going on. The
 * presenter is built with the activity's intent action, or an empty string if there is none. It
 * supplies the providers through showSyncedItems and the chosen id through saveSyncTime, while a
 * radio change only reports the row's tag. proceed maps the stored id to a navigation action and
 * passes this fragment's arguments on unchanged.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.navigation.fragment.findNavController
import app.binding.ChooseTwoFactorProviderScreenBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ListSyncView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import com.server.auditor.ssh.client.presenters.totp.ChooseTwoFactorProviderPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The providers of two-factor codes (an authenticator app, Authy by phone); Next goes on to the chosen one's
 * step with the security token of the password step.
 */
class ChooseTwoFactorProviderScreen : MvpAppCompatFragment(), ListSyncView {

    private var binding: ChooseTwoFactorProviderScreenBinding? = null
    private val ui: ChooseTwoFactorProviderScreenBinding
        get() = binding ?: throw IllegalStateException()
    /**
     * Kept in the fragment rather than the view, so it survives onDestroyView: a rebuilt view
     * re-checks the row and starts with Next enabled.
     */
    private var selectedProvider: Long? = null

    private val presenter by moxyPresenter {
        ChooseTwoFactorProviderPresenter(requireActivity().intent.action.orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChooseTwoFactorProviderScreenBinding.inflate(inflater, container, false)
        ui.twoFactorProviderNext.isEnabled = selectedProvider != null
        ui.twoFactorProviderNext.setOnClickListener { presenter.onNextClicked() }
        ui.twoFactorProviders.setOnCheckedChangeListener { group, checkedId ->
            (group.findViewById<View>(checkedId)?.tag as? Long)?.let { presenter.onProviderSelected(it) }
        }
        return ui.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initView() {
        presenter.showProviders()
    }

    override fun showSyncedItems(resultUrls: List<*>?) {
        // Rows are rebuilt from scratch, so repeated calls never stack duplicates. A null list
        // leaves the group empty, and items of other types are skipped.
        ui.twoFactorProviders.removeAllViews()
        resultUrls.orEmpty().filterIsInstance<TwoFactorProvider>().forEach { provider ->
            ui.twoFactorProviders.addView(RadioButton(requireContext()).apply {
                // A generated id keeps each row distinct, so the group can hold one checked row;
                // the tag carries the provider id that the listener reads.
                id = View.generateViewId()
                tag = provider.id
                text = getString(R.string.two_factor_provider_row, getString(provider.name), getString(provider.description))
                setCompoundDrawablesRelativeWithIntrinsicBounds(provider.icon, 0, 0, 0)
                isChecked = provider.id == selectedProvider
            })
        }
    }

    /** The chosen provider's id, for the action the flow was started with. */
    override fun saveSyncTime(licenseInfo: String?, syncTimestamp: Long) {
        // Next is enabled as soon as any id arrives.
        selectedProvider = syncTimestamp
        ui.twoFactorProviderNext.isEnabled = true
    }

    override fun proceed() {
        // For example, 0 opens the authenticator setup and 1 opens the phone number step. Null or
        // any other id returns without navigating.
        val action = when (selectedProvider) {
            TOTP_PROVIDER -> R.id.action_chooseTwoFactorProviderScreen_to_configureTotpScreen
            AUTHY_PROVIDER -> R.id.action_chooseTwoFactorProviderScreen_to_enterPhoneNumberTwoFactorAuthScreen
            else -> return
        }
        // The arguments go on as they are, so the token reaches whichever step is opened.
        findNavController().navigate(action, arguments)
    }

    private companion object {
        const val TOTP_PROVIDER = 0L
        const val AUTHY_PROVIDER = 1L
    }
}
