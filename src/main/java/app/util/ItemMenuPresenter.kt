/*
 * Decides which actions in a selection menu are shown for the picked snippet and package rows.
 * Each updateMenu call first hides edit, duplicate, delete and both vault actions, then launches a
 * coroutine that shows some of them again if the selected rows' encryption keys can be modified.
 * Selected positions index into the list stored by setContainers, so that list must match the
 * displayed rows.
 */
package app.util

import android.view.Menu
import app.snippet.picker.SnippetPackageAdapter.ListItem
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vault.EncryptionFilter
import vault.VaultSelectorHelper
import settings.Preferences

class ItemMenuPresenter {
    private val job: Job = Job()
    /**
     * Coroutines launched here run on the main thread, so the menu items change there, after
     * updateMenu has already returned.
     */
    private val scope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)
    private val containers = ArrayList<ListItem>()


    /**
     * Stops at the first key the filter rejects; an empty list counts as all available, so callers
     * get true when no row carries a key.
     */
    private suspend fun areAllAvailable(encryptedWithList: List<Long>): Boolean {
        if (encryptedWithList.isEmpty()) return true
        for (encryptedWith in encryptedWithList) {
            val encryptionFilter = EncryptionFilter(Preferences.getInstance())
            if (!encryptionFilter.canModify(encryptedWith)) {
                return false
            }
        }
        return true
    }

    private fun updateMenuForItems(menu: Menu, items: List<ListItem>) {
        scope.launch {
            val encryptedWithList = collectEncryptedWith(items)
            val allAvailable = if (encryptedWithList.isNotEmpty()) {
                areAllAvailable(encryptedWithList)
            } else {
                true
            }
            setDeleteVisible(menu, allAvailable)
            // Checked again on the same list; for an empty list this is also true, so the vault
            // menu items are refreshed then too.
            if (areAllAvailable(encryptedWithList)) {
                VaultSelectorHelper.companion.updateMenuItems(menu)
            }
        }
    }

    fun updateMenu(menu: Menu, selectedItems: List<Number>) {
        hideVaultActions(menu)
        // Any other count, including zero, takes the multi-item path.
        if (selectedItems.size == 1) {
            updateSingleItemMenu(menu, selectedItems.first().toInt())
        } else {
            updateMultiItemMenu(menu, selectedItems)
        }
    }

    fun setContainers(containers: List<ListItem>) {
        this.containers.clear()
        this.containers.addAll(containers)
    }

    private fun updateSingleItemMenu(menu: Menu, position: Int) {
        // Out-of-range positions leave every action hidden, as hideVaultActions left it.
        if (position >= 0 && position < containers.size) {
            updateItemMenu(menu, containers[position])
        }
    }

    private fun updateMultiItemMenu(menu: Menu, positions: List<Number>) {
        val items = positions.map { containers[it.toInt()] }
        updateMenuForItems(menu, items)
    }

    private fun updateItemMenu(menu: Menu, container: ListItem) {
        scope.launch {
            val encryptedWith = extractEncryptedWith(container)
            val isAvailable = EncryptionFilter(Preferences.getInstance())
                .canModify(encryptedWith)
            // Edit is shown for any single row, duplicate only for snippet rows, and delete and
            // the vault items only when the key can be modified.
            setEditVisible(menu, true)
            if (container.snippetItem != null) {
                setDuplicateVisible(menu, isAvailable)
            }
            setDeleteVisible(menu, isAvailable)
            if (isAvailable) {
                VaultSelectorHelper.companion.updateMenuItems(menu)
            }
        }
    }

    private fun hideVaultActions(menu: Menu) {
        setEditVisible(menu, false)
        setDuplicateVisible(menu, false)
        setDeleteVisible(menu, false)
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    private fun setEditVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = visible
    }

    private fun setDuplicateVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.duplicate)?.isVisible = visible
    }

    private fun setDeleteVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = visible
    }

    private fun extractEncryptedWith(item: ListItem): Long? {
        val snippetItem = item.snippetItem
        // A snippet row uses the snippet's key even when it is null; the package key is read only
        // for rows without a snippet.
        return if (snippetItem != null) snippetItem.encryptedWith else item.packageItem?.encryptedWith
    }

    private fun collectEncryptedWith(items: List<ListItem>): List<Long> {
        val result = ArrayList<Long>()
        for (item in items) {
            val snippetItem = item.snippetItem
            // Same choice as extractEncryptedWith, but null keys are dropped: rows with a snippet
            // key 5, a package-only key 7 and no key give [5, 7].
            val encryptedWith = if (snippetItem != null) snippetItem.encryptedWith else item.packageItem?.encryptedWith
            if (encryptedWith != null) {
                result.add(encryptedWith)
            }
        }
        return result
    }

}
