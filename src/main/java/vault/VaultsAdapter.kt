/*
 * Shows vault filter items in two view types from its own copy of the list, which setVaults
 * replaces whole. The single-checked flag is shared by every vault row, so changing it redraws all
 * rows. A tap puts the box back to the stored state and reports the item, so the box changes only
 * once the listener pushes new items through setVaults. Attaching to a RecyclerView tells the
 * listener the screen opened.
 */
package vault

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/**
 * Rows of the vault filter sheet: one check box per vault and the sync row. A tap on a vault row
 * is handed to the listener, which decides the new state.
 */
class VaultsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onFilterScreenOpened()

        fun onFilterChanged(vaultFilterContainer: VaultFilterContainer)
    }

    private val vaults = mutableListOf<VaultFilterItem>()
    private var isSingleChecked = false

    fun setVaults(items: List<VaultFilterItem>) {
        vaults.clear()
        vaults.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, not a copy, so its contents change on the next setVaults.
     */
    fun getVaults(): List<VaultFilterItem> = vaults

    /**
     * With a single vault checked, that row is dimmed: it cannot be unchecked.
     */
    fun setSingleChecked(isSingleChecked: Boolean) {
        this.isSingleChecked = isSingleChecked
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Fires on every attach, so attaching the adapter again reports the screen as opened
        // again.
        listener.onFilterScreenOpened()
    }

    override fun getItemCount(): Int = vaults.size

    /**
     * The sealed class makes this when exhaustive, so a new VaultFilterItem subclass needs a
     * branch here and in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (vaults[position]) {
        is VaultFilterContainer -> TYPE_VAULT
        is SyncFilterItem -> TYPE_SYNC
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TYPE_VAULT gets the sync layout.
        return if (viewType == TYPE_VAULT) {
            VaultHolder(inflater.inflate(R.layout.vault_filter_item, parent, false))
        } else {
            SyncHolder(inflater.inflate(R.layout.vault_filter_sync_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = vaults[position]) {
            is VaultFilterContainer -> (holder as VaultHolder).bind(item)
            is SyncFilterItem -> (holder as SyncHolder).bind(item)
        }
    }

    private inner class VaultHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val checkBox: CheckBox = view.requireViewById<CheckBox>(R.id.vault_filter_check)

        fun bind(item: VaultFilterContainer) {
            checkBox.text = item.vaultModel.name
            checkBox.isChecked = item.filterEntity.isChecked
            // With isSingleChecked true, only the checked row dims and unchecked rows stay opaque.
            // A row with any disabled reason dims either way.
            val isLocked = item.disabledReason != null || (isSingleChecked && item.filterEntity.isChecked)
            itemView.alpha = if (isLocked) DIMMED_ALPHA else 1f
            // The box itself does not toggle; the presenter sets the state and the list redraws.
            checkBox.setOnClickListener {
                checkBox.isChecked = item.filterEntity.isChecked
                listener.onFilterChanged(item)
            }
        }
    }

    private class SyncHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text: TextView = view.requireViewById<TextView>(R.id.vault_filter_sync_text)

        fun bind(item: SyncFilterItem) {
            text.setText(if (item.isSyncShown) R.string.vault_filter_sync_on else R.string.vault_filter_sync_off)
        }
    }

    private companion object {
        const val TYPE_VAULT = 0
        const val TYPE_SYNC = 1
        /**
         * Alpha of locked rows; other rows are drawn fully opaque.
         */
        const val DIMMED_ALPHA = 0.5f
    }
}
