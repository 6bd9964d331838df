package com.server.auditor.ssh.client.navigation.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.SecureSyncFlowView
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncPromoScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The first screen of back up and sync: what it does, with a way on to the setup, to how the data is kept safe,
 * or out.
 */
class BackUpAndSyncPromoScreen : MvpAppCompatFragment(), SecureSyncFlowView {

    private val presenter by moxyPresenter { BackUpAndSyncPromoScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.back_up_and_sync_promo, container, false)

    override fun initView() {
        val view = requireView()
        view.requireViewById<View>(R.id.backup_promo_start).setOnClickListener { presenter.confirmPromo() }
        view.requireViewById<View>(R.id.backup_promo_security).setOnClickListener { presenter.showSyncPrompt() }
        view.requireViewById<View>(R.id.backup_promo_close).setOnClickListener { presenter.showPromo() }
    }

    override fun navigateToSecureSyncSetupScreen() = openSecureSyncSetup()

    override fun navigateToSecureVaultScreen() {
        findNavController().navigate(R.id.action_backup_sync_to_secure_vault)
    }

    override fun finishFlow() {
        requireActivity().finish()
    }
}

/**
 * Goes on to the setup, which backs up to the account; without one, hands on to sign-in.
 */
internal fun Fragment.openSecureSyncSetup() {
    if (TermiusStorage.getInstance().isLoggedIn) {
        findNavController().navigate(R.id.action_backup_sync_to_setup)
    } else {
        (requireActivity() as NavigationRouterActivity).startSignIn()
    }
}
