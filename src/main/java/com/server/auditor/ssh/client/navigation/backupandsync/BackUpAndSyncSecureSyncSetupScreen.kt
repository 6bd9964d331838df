/*
 * Screen for the setup step that leaves every decision to its presenter. The start button asks the
 * presenter to run the sync with the flag set to true, and each resume asks it to refresh the view
 * state. The presenter's view calls then set the status text, its visibility and enabled state,
 * the progress indicator and the start button. Each of those calls looks up its widget through
 * requireView, so it throws if made while the fragment has no view.
 */
package com.server.auditor.ssh.client.navigation.backupandsync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.SyncSettingsView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncSecureSyncSetupScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The setup of the back up for the signed-in account: whether it can run now, and the button that starts it.
 */
class BackUpAndSyncSecureSyncSetupScreen : MvpAppCompatFragment(), SyncSettingsView {

    private val presenter by moxyPresenter { BackUpAndSyncSecureSyncSetupScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.back_up_and_sync_secure_sync_setup, container, false)
        view.requireViewById<View>(R.id.backup_setup_start).setOnClickListener { presenter.runSyncWithFlag(true) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the state shown is rebuilt each time the fragment
        // resumes, not only on first creation.
        presenter.updateViewState()
    }

    /**
     * Looked up on each call rather than kept in a field, so it always reads the view that
     * currently exists.
     */
    private fun status(): TextView = requireView().requireViewById(R.id.backup_setup_status)

    override fun showLoading() {
        findNavController().navigate(R.id.action_backup_sync_to_desktop_promo)
    }

    override fun hideLoading() = setProgressVisible(false)

    override fun setSyncEnabled(enabled: Boolean) {
        // Enables or disables the status text itself, not the start button; setButtonsEnabled
        // handles the button.
        status().isEnabled = enabled
    }

    override fun showEmptyState() {
        status().text = ""
    }

    override fun setProgressVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no space in the layout.
        requireView().requireViewById<View>(R.id.backup_setup_progress).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        requireView().requireViewById<View>(R.id.backup_setup_start).isEnabled = enabled
    }

    override fun showSuccess() = status().setText(R.string.backup_sync_setup_ready)

    override fun setErrorVisible(visible: Boolean) {
        // Hides or shows the status text as a whole, whatever message it holds at the time.
        status().visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showNoConnection() = status().setText(R.string.backup_sync_setup_no_connection)
}
