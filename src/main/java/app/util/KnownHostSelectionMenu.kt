/*
 * Decides which actions of a known-hosts selection menu are visible. prepareMenu first hides
 * move-to-vault, add-to-host and delete, then branches on how many positions are selected. Those
 * positions index into the list stored by setContainers, so setContainers must first be given the
 * adapter's current items. The final visibility is set inside coroutines on the main dispatcher.
 * These coroutines ask EncryptionFilter whether each host's encryptedWith id passes canModify, so
 * the menu can change after prepareMenu returns.
 */
package app.util

import android.view.Menu
import app.knownhosts.ui.KnownHostsAdapter
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import settings.Preferences
import vault.EncryptionFilter

class KnownHostSelectionMenu {

    /**
     * A SupervisorJob keeps one failed menu update from cancelling the scope for later updates.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Holds its own copy of the adapter items, replaced as a whole by setContainers so that
     * positions match the latest list.
     */
    private val containers = mutableListOf<KnownHostsAdapter.HostItem>()

    fun setContainers(containers: List<KnownHostsAdapter.HostItem>) {
        this.containers.clear()
        this.containers.addAll(containers)
    }

    private suspend fun allIdsEncrypted(ids: MutableList<Long>): Boolean {
        // Empty input yields true; otherwise every id must pass canModify, and all stops at the
        // first id that fails.
        if (ids.isEmpty()) return true
        return ids.all { id ->
            val id = id as Long
            val vaultFilter = EncryptionFilter(Preferences.getInstance())
            vaultFilter.canModify(id)
        }
    }

    private fun refreshSelectionMenu(menu: Menu, items: List<KnownHostsAdapter.HostItem>) {
        scope.launch {
            // Add-to-host is hidden for any multi-selection, including an empty one.
            setAddToHostVisible(menu, false)
            val ids = collectEncryptedIds(items)
            // Hosts without an encryptedWith id are dropped, and if none remain, delete and
            // move-to-vault are shown; for example, ids 5 and 7 show delete only if both pass
            // canModify.
            if (ids.isNotEmpty()) {
                val contains = allIdsEncrypted(ids = ids.toMutableList())
                setDeleteVisible(menu, contains)
                val canMove = allIdsEncrypted(ids.toMutableList())
                setMoveToVaultVisible(menu, canMove)
            } else {
                setDeleteVisible(menu, true)
                setMoveToVaultVisible(menu, true)
            }
        }
    }

    private fun resolveEncryptedWith(item: KnownHostsAdapter.HostItem): Long? {
        return item.host?.encryptedWith
    }

    private fun collectEncryptedIds(items: List<KnownHostsAdapter.HostItem>): List<Long> {
        return items.mapNotNull {
            it.host.encryptedWith
        }
    }

    private fun showSingleItemMenu(menu: Menu, position: Int) {
        // An out-of-range position leaves every action hidden by prepareMenu.
        if (position in containers.indices) {
            val item = containers[position]
            updateItemMenu(menu, item)
        }
    }

    private fun showMultiItemMenu(menu: Menu, selectedItems: List<Int>) {
        val selectedTargetItems = selectedItems.map {
            // Unlike the single-item path, positions are not range-checked here, so each must be a
            // valid index into containers.
            containers[it]
        }
        refreshSelectionMenu(menu, selectedTargetItems)
    }

    private fun updateItemMenu(menu: Menu, item: KnownHostsAdapter.HostItem) {
        scope.launch {
            val id = resolveEncryptedWith(item)
            // Add-to-host shows only when the host's aliases are null or empty.
            setAddToHostVisible(menu, item.aliases.isNullOrEmpty())
            // A null id is passed straight to canModify, and the one result drives both delete and
            // move-to-vault.
            val isEncrypted = EncryptionFilter(Preferences.getInstance()).canModify(id)
            setDeleteVisible(menu, isEncrypted)
            setMoveToVaultVisible(menu, isEncrypted)
        }
    }

    private fun hideAllItems(menu: Menu) {
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.add_to_host)?.isVisible = false
        menu.findItem(R.id.delete)?.isVisible = false
    }

    private fun setAddToHostVisible(menu: Menu, v: Boolean) {
        menu.findItem(R.id.add_to_host)?.isVisible = v
    }

    private fun setDeleteVisible(menu: Menu, v: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = v
    }

    private fun setMoveToVaultVisible(menu: Menu, v: Boolean) {
        menu.findItem(R.id.move_to_vault)?.isVisible = v
    }

    /**
     * Everything is hidden synchronously first, so each action stays hidden until a branch
     * decides; exactly one position takes the single-item path, while zero or several take the
     * multi-item path.
     */
    fun prepareMenu(menu: Menu, selectedItems: List<Int>) {
        hideAllItems(menu)
        if (selectedItems.size == 1) {
            showSingleItemMenu(menu, selectedItems.first())
        } else {
            showMultiItemMenu(menu, selectedItems)
        }
    }
}
