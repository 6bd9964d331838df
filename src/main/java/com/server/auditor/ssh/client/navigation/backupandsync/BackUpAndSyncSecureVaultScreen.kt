/*
 * Screen whose two buttons only report clicks to the presenter. Moving on happens through the view
 * calls: refreshContent goes to the setup or to sign-in depending on whether the user is logged
 * in, and close pops this screen.
 */
package com.server.auditor.ssh.client.navigation.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.NamedActionsView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncSecureVaultScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * How the backed-up data is kept safe: continue goes on to the setup, back returns to the first screen.
 */
class BackUpAndSyncSecureVaultScreen : MvpAppCompatFragment(), NamedActionsView {

    private val presenter by moxyPresenter { BackUpAndSyncSecureVaultScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.back_up_and_sync_secure_vault, container, false)

    override fun initView() {
        val view = requireView()
        view.requireViewById<View>(R.id.backup_vault_continue).setOnClickListener { presenter.finishVaultSetup() }
        view.requireViewById<View>(R.id.backup_vault_back).setOnClickListener { presenter.startSyncSetup() }
    }

    /**
     * Shares openSecureSyncSetup with the first screen, so a signed-out user is sent to sign-in
     * from here as well.
     */
    override fun refreshContent() = openSecureSyncSetup()

    override fun close() {
        // Pops only this screen, so the user returns to whatever lies below it on the back stack.
        findNavController().popBackStack()
    }
}
