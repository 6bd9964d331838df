/*
 * Lists vaults from the preferences in a bottom sheet and returns the flow data, re-targeted to
 * the picked vault, to a VaultSelectionListener. Flags on the ConflictItem choose the title and
 * subtitle. The team vault setup button appears only when no vault has an id. A pick either closes
 * the sheet at once or, for an editor, swaps the list for a progress view until onMoveFinished is
 * called.
 */
package com.server.auditor.ssh.client.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.server.auditor.ssh.client.R
import selection.ConflictItem
import settings.Preferences
import ui.Vault

/**
 * Lists the vaults to move or copy items to. Picking one hands the sheet's data back to the
 * listener with the picked vault. An editor keeps the sheet open, showing progress, until it
 * reports the move as done; list screens get the sheet closed at once.
 */
class VaultBottomSheet(
    private val vaultFlowData: ConflictItem,
    private val listener: VaultSelectionListener
) : BottomSheetDialogFragment() {

    /**
     * Read once when the sheet object is built, dropping deleted vaults, so later preference
     * changes show only in a new sheet.
     */
    private val vaults: List<Vault> = Preferences.getInstance().getVaults().filter { vault -> !vault.isDeleted }
    private var listView: RecyclerView? = null
    private var progressView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.vault_bottom_sheet, container, false)
        view.requireViewById<TextView>(R.id.vault_sheet_title).setText(getTitleRes())
        setupSubtitle(view.requireViewById<TextView>(R.id.vault_sheet_subtitle))
        setupTeamVaultButton(view.requireViewById<View>(R.id.vault_sheet_setup_team_vault))
        progressView = view.requireViewById<View>(R.id.vault_sheet_progress)
        listView = view.requireViewById<RecyclerView>(R.id.vault_sheet_list).also { list ->
            list.layoutManager = LinearLayoutManager(requireContext())
            list.adapter = VaultAdapter(loadVaults())
        }
        return view
    }

    /**
     * Clearing the views makes the null-safe calls in onVaultPicked do nothing after the view is
     * gone.
     */
    override fun onDestroyView() {
        listView = null
        progressView = null
        super.onDestroyView()
    }

    /**
     * Editor wins: an editor flow with action "Copy" still gets the editor title, and any action
     * other than exactly "Copy" gets the move title.
     */
    private fun getTitleRes(): Int = when {
        vaultFlowData.isEditor -> R.string.vault_sheet_title_editor
        vaultFlowData.action == "Copy" -> R.string.vault_sheet_title_copy
        else -> R.string.vault_sheet_title_move
    }

    private fun setupSubtitle(subtitle: TextView) {
        // A mixed selection wins over unsaved changes; with neither, the subtitle is removed from
        // the layout.
        when {
            vaultFlowData.isMixedSelection -> subtitle.setText(R.string.vault_sheet_mixed_selection)
            vaultFlowData.hasUnsavedChanges -> subtitle.setText(R.string.vault_sheet_unsaved_changes)
            else -> subtitle.visibility = View.GONE
        }
    }

    /**
     * Offered only to an account without a team vault.
     */
    private fun setupTeamVaultButton(button: View) {
        if (vaults.any { vault -> vault.id != null }) {
            button.visibility = View.GONE
            return
        }
        button.setOnClickListener {
            // All vault sheets are dismissed before the listener starts team vault setup.
            listener.dismissVaultSheets()
            listener.onSetupTeamVaultClicked()
        }
    }

    /**
     * Vaults with an id are always listed; those with a null id only when isPersonalVaultShown is
     * set.
     */
    private fun loadVaults(): List<Vault> = vaults.filter { vault ->
        vault.id != null || vaultFlowData.isPersonalVaultShown
    }

    private fun onVaultPicked(vault: Vault) {
        if (vaultFlowData.isEditor) {
            // INVISIBLE keeps the list's space, so the sheet keeps its height while the progress
            // view shows.
            listView?.visibility = View.INVISIBLE
            progressView?.visibility = View.VISIBLE
        } else {
            dismiss()
        }
        // The listener gets a copy of the flow data with encryptedWith set to the picked vault's
        // id, which may be null.
        listener.onVaultSelected(vaultFlowData.copy(encryptedWith = vault.id))
    }

    /**
     * The editor is done moving its item.
     */
    fun onMoveFinished() {
        // Does nothing once the fragment is detached; allowing state loss lets the dismissal go
        // through after the host has saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }

    private inner class VaultAdapter(private val vaults: List<Vault>) :
        RecyclerView.Adapter<VaultAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.requireViewById<TextView>(R.id.vault_item_name)
            val current: View = view.requireViewById<View>(R.id.vault_item_current)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.vault_sheet_item, parent, false))

        override fun getItemCount(): Int = vaults.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val vault = vaults[position]
            holder.name.text = vault.name
            // A null-id vault is marked current when currentEncryptedWith is null too; INVISIBLE
            // keeps the rows aligned.
            holder.current.visibility =
                if (vault.id == vaultFlowData.currentEncryptedWith) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener { onVaultPicked(vault) }
        }
    }
}
