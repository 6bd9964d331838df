/*
 * Fragment view for the back-up progress presenter. showInitialState puts up the in-progress
 * title. showContent runs a full sync in a coroutine and replaces the title with one for the
 * outcome. The binding exists only while the view does, and each update is skipped without it.
 */
package com.server.auditor.ssh.client.navigation.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.binding.BackUpAndSyncProgressScreenBinding
import app.di.DependencyContainer
import app.sync3.FullSyncRunner
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.SimpleActionView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncProgressScreenPresenter
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The last screen of back up and sync: runs the full sync of the account and shows how it ended.
 */
class BackUpAndSyncProgressScreen : MvpAppCompatFragment(), SimpleActionView {

    private var binding: BackUpAndSyncProgressScreenBinding? = null

    private val presenter by moxyPresenter { BackUpAndSyncProgressScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BackUpAndSyncProgressScreenBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showInitialState() {
        binding?.title?.setText(R.string.backup_sync_in_progress)
    }

    override fun showContent() {
        // Tied to the view's lifecycle, so the sync coroutine is cancelled when the view is
        // destroyed; each call builds a new runner and starts its own sync.
        viewLifecycleOwner.lifecycleScope.launch {
            val outcome = FullSyncRunner(DependencyContainer.getInstance().syncServiceHelper).startFullSync()
            binding?.title?.setText(
                when (outcome) {
                    FullSyncRunner.SyncOutcome.SuccessOutcome -> R.string.backup_sync_signed_in
                    FullSyncRunner.SyncOutcome.NetworkErrorOutcome -> R.string.backup_sync_no_connection
                    FullSyncRunner.SyncOutcome.SkippedOutcome -> R.string.backup_sync_sign_in_message
                    else -> R.string.backup_sync_failed
                }
            )
        }
    }

    override fun showEmptyList() {
        // Only the lock image is hidden here; the title stays as it is.
        binding?.lockImage?.visibility = View.GONE
    }
}
