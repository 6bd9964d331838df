/*
 * Offers three ways to handle credentials on a move and passes the choice, one of the ConflictItem
 * constants, to a VaultMoveListener in credentialsMode. Confirming leaves the sheet open;
 * onMoveFinished closes it.
 */
package com.server.auditor.ssh.client.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.server.auditor.ssh.client.R
import selection.ConflictItem
import selection.VaultMoveListener

/**
 * Asks how credentials go along when items move to a team vault, and hands the picked way back
 * with the move data.
 */
class VaultMoveSheet(
    private val listener: VaultMoveListener,
    private val vaultFlowData: ConflictItem,
    private val isMultikeyOffered: Boolean
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.vault_move_sheet, container, false)
        view.requireViewById<View>(R.id.vault_move_without_credentials).setOnClickListener {
            confirm(ConflictItem.NO_CREDENTIALS_SHARING)
        }
        view.requireViewById<View>(R.id.vault_move_with_credentials).setOnClickListener {
            confirm(ConflictItem.CREDENTIALS_SHARING)
        }
        view.requireViewById<View>(R.id.vault_move_multikey).also { multikey ->
            multikey.visibility = if (isMultikeyOffered) View.VISIBLE else View.GONE
            multikey.setOnClickListener { confirm(ConflictItem.MULTIKEY) }
        }
        return view
    }

    private fun confirm(credentialsMode: String) {
        // The listener gets a copy of the sheet's flow data with credentialsMode replaced.
        listener.onMoveConfirmed(vaultFlowData.copy(credentialsMode = credentialsMode))
    }

    /**
     * The move is done.
     */
    fun onMoveFinished() {
        // Ignored once detached; allowing state loss lets the sheet close after the host's state
        // is saved.
        if (isAdded) dismissAllowingStateLoss()
    }
}
