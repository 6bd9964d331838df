/*
 * Sets the visibility of actions in a selection menu over identity items. prepareMenu hides edit,
 * delete, move-to-vault and copy-to-vault. It then sends one selected position to the single-item
 * path and any other count to the multi-item path, and shows the three selection actions.
 * Positions index the list given to setContainers. Each path resolves an encryptedWith id per item
 * and checks it with EncryptionFilter in a main-dispatcher coroutine. It hands vault actions to
 * VaultSelectorHelper only when the check passes and no item has item type 3 or a user or FTP host
 * type.
 */
package app.util

import android.view.Menu
import app.identity.editor.IdentityItems
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import settings.Preferences
import ssh.SshHostType
import vault.EncryptionFilter
import vault.VaultSelectorHelper

class IdentitySelectionMenu {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private val containers = mutableListOf<IdentityItems.Item>()

    fun setContainers(containers: List<IdentityItems.Item>) {
        this.containers.clear()
        this.containers.addAll(containers)
    }

    /**
     * Takes List<Any> and casts each element to Long; callers pass the ids from
     * collectEncryptedIds, and empty input returns true.
     */
    private suspend fun allIdsEncrypted(ids: List<Any>): Boolean {
        if (ids.isEmpty()) return true
        return ids.all {
            val id = it as Long
            EncryptionFilter(Preferences.getInstance()).canModify(id)
        }
    }

    private fun refreshSelectionMenu(menu: Menu, items: List<IdentityItems.Item>) {
        scope.launch {
            updateVaultActions(menu, items)
        }
    }

    // The identity takes precedence; the key is only consulted when there is no identity
    private fun resolveEncryptedWith(item: IdentityItems.Item): Long? {
        // Returns null when both the identity and the host are null.
        val identity = item.identity
        return if (identity != null) identity.encryptedWith else item.host?.encryptedWith
    }

    // The identity takes precedence; the key is only consulted when there is no identity
    private fun collectEncryptedIds(items: List<IdentityItems.Item>): List<Long> {
        return items.mapNotNull { item ->
            val identity = item.identity
            // Items whose resolved id is null are dropped, so the result can be shorter than
            // items.
            if (identity != null) identity.encryptedWith else item.host?.encryptedWith
        }
    }

    private suspend fun updateVaultActions(menu: Menu, items: List<IdentityItems.Item>) {
        val ids = collectEncryptedIds(items)
        if (ids.isNotEmpty()) {
            // Delete shows only if every collected id passes canModify; with no ids it is shown
            // unconditionally.
            val contains = allIdsEncrypted(ids.toMutableList())
            setDeleteVisible(menu, contains)
        } else {
            setDeleteVisible(menu, true)
        }
        // With no ids this check passes, so two items lacking encryptedWith still reach
        // VaultSelectorHelper unless either is special; edit stays hidden on this path.
        if (allIdsEncrypted(ids = ids.toMutableList()) && !items.hasSpecialItems()) {
            VaultSelectorHelper.companion.updateMenuItems(menu)
        }
    }

    private fun List<IdentityItems.Item>.containsHostType(): Boolean {
        return any {
            // Any item whose itemType equals 3 marks the whole list as special.
            it.itemType == 3
        }
    }

    private fun List<IdentityItems.Item>.hasSpecialItems(): Boolean {
        val containsHostType = containsHostType()
        return containsHostType || hasProtectedType()
    }

    private fun List<IdentityItems.Item>.hasProtectedType(): Boolean {
        return any {
            // Only the host's type is read, so items without a host never match here.
            val type = it.host?.type
            type == SshHostType.UserHostType.value || type == SshHostType.FtpHostType.value
        }
    }

    private fun showSingleItemMenu(menu: Menu, position: Int) {
        // An out-of-range position leaves edit, delete and both vault actions hidden.
        if (position in containers.indices) {
            val item = containers[position]
            updateItemMenu(menu, item)
        }
    }

    private fun showMultiItemMenu(menu: Menu, selectedItems: List<Int>) {
        val selectedTargetItems = selectedItems.map {
            // Each position must be a valid index into containers, because no range check happens
            // here.
            containers[it]
        }
        refreshSelectionMenu(menu,selectedTargetItems)
    }

    private fun updateItemMenu(menu: Menu, item: IdentityItems.Item) {
        scope.launch {
            val encryptedId = resolveEncryptedWith(item)
            val isEncrypted = EncryptionFilter(Preferences.getInstance()).canModify(encryptedId)
            // Edit is shown for a single item whatever the encryption check gives; the multi-item
            // path never shows it.
            setEditVisible(menu, true)
            setDeleteVisible(menu, isEncrypted)
            // Wrapping the item in a list applies the same special-item rules as a
            // multi-selection.
            if (isEncrypted && !listOf(item).hasSpecialItems()) {
                VaultSelectorHelper.companion.updateMenuItems(menu)
            }
        }
    }

    /**
     * Only edit and the vault-related actions are hidden; the selection actions are handled
     * afterwards by prepareMenu.
     */
    private fun hideVaultItems(menu: Menu) {
        setEditVisible(menu, false)
        setDeleteVisible(menu, false)
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    private fun setDeleteVisible(menu: Menu, v: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = v
    }

    private fun setEditVisible(menu: Menu, v: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = v
    }

    fun prepareMenu(menu: Menu, selectedItems: List<Int>) {
        hideVaultItems(menu)
        if (selectedItems.size == 1) {
            showSingleItemMenu(menu, selectedItems.first())
        } else {
            showMultiItemMenu(menu, selectedItems)
        }
        // These run synchronously, before the launched coroutine does, so they show even while the
        // vault actions are still pending.
        menu.findItem(R.id.clear_selections)?.isVisible = true
        menu.findItem(R.id.select_identities)?.isVisible = true
        menu.findItem(R.id.select_ssh_keys)?.isVisible = true
    }
}
