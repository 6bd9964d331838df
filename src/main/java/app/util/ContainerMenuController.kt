/*
 * Shows or hides the edit, connect, close and delete items of a menu, and hides the move and copy
 * to vault items, according to which port-forwarding rules are selected. setContainers stores the
 * list that the selection indexes point into. prepareMenu cancels any pending update, hides every
 * item, then launches a main-thread coroutine. That coroutine checks each selected rule's active
 * state and whether EncryptionFilter lets the rule's encrypting vault be modified. Exactly one
 * selected rule shows edit as well; any other count leaves edit hidden.
 */
package app.util

import android.view.Menu
import settings.Preferences
import app.portforwarding.PortForwardingAdapter.RuleItem
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import vault.EncryptionFilter
import vault.VaultSelectorHelper

class ContainerMenuController {

    /**
     * Parent of every launched menu update; cancelChildren in prepareMenu drops updates for an
     * older selection but leaves the job, and so the scope, usable.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * The rules that selection indexes refer to, replaced as a whole by setContainers.
     */
    private val containers = ArrayList<RuleItem>()

    /**
     * Everything starts hidden, so nothing from the previous selection stays visible until the
     * launched coroutine decides.
     */
    private fun resetMenuItems(menu: Menu) {
        setEditItemVisible(menu, false)
        setConnectItemVisible(menu, false)
        setCloseItemVisible(menu, false)
        setDeleteItemVisible(menu, false)
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    /**
     * Stops at the first vault id EncryptionFilter refuses; an empty list gives true.
     */
    private suspend fun verifyAllAsync(vaultIds: List<Long>): Boolean {
        for (id in vaultIds) {
            if (!EncryptionFilter(Preferences.getInstance()).canModify(id)) return false
        }
        return true
    }

    private fun getEncryptedWith(container: RuleItem): Long? {
        return container.item.encryptedWith
    }

    /**
     * Rules whose encryptedWith is null are dropped, so the id list can be shorter than the
     * selection.
     */
    private fun collectEncryptedWith(containers: List<RuleItem>): List<Long> {
        return containers.mapNotNull { getEncryptedWith(it) }
    }

    /**
     * all on an empty list is true, so with nothing selected both allInactive and allActive hold
     * and connect and close are both shown.
     */
    private fun allInactive(containers: List<RuleItem>): Boolean {
        return containers.all { !it.item.isActive }
    }

    private fun allActive(containers: List<RuleItem>): Boolean {
        return containers.all { it.item.isActive }
    }

    private fun setCloseItemVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.close)?.isVisible = visible
    }

    private fun setConnectItemVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.connect)?.isVisible = visible
    }

    private fun setDeleteItemVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = visible
    }

    private fun setEditItemVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = visible
    }

    private fun applyMenuAsync(menu: Menu, containers: List<RuleItem>) {
        scope.launch {
            val containerIds = collectEncryptedWith(containers)

            // With no encrypted rule among the selection, delete is shown without asking
            // EncryptionFilter.
            if (containerIds.isNotEmpty()) {
                val allVerified = verifyAllAsync(containerIds)
                setDeleteItemVisible(menu, allVerified)
            } else {
                setDeleteItemVisible(menu, true)
            }

            setConnectItemVisible(menu, allInactive(containers))
            setCloseItemVisible(menu, allActive(containers))

            // For an empty id list this is true, so VaultSelectorHelper also gets the menu when no
            // selected rule is encrypted.
            val allVerified = verifyAllAsync(containerIds)
            if (allVerified) VaultSelectorHelper.companion.updateMenuItems(menu)
        }
    }

    private fun updateItemMenu(menu: Menu, container: RuleItem) {
        scope.launch {
            // Here canModify gets encryptedWith even when it is null, while the multi-rule path
            // leaves nulls out.
            val isVerified = EncryptionFilter(Preferences.getInstance()).canModify(getEncryptedWith(container))
            val isActive = container.item.isActive
            setEditItemVisible(menu, true)
            setConnectItemVisible(menu, !isActive)
            setCloseItemVisible(menu, isActive)
            setDeleteItemVisible(menu, isVerified)
            if (isVerified) VaultSelectorHelper.companion.updateMenuItems(menu)
        }
    }

    /**
     * An index outside the list launches nothing, so the menu keeps every item hidden.
     */
    private fun updateItemAt(menu: Menu, index: Int) {
        if (index in 0 until containers.size) updateItemMenu(menu, containers[index])
    }

    /**
     * Every index must lie inside containers; one that does not throws from the list access before
     * any coroutine starts.
     */
    private fun updateItemsAt(menu: Menu, indexes: List<Number>) {
        val selected = indexes.map { containers[it.toInt()] }
        applyMenuAsync(menu, selected)
    }

    fun setContainers(containers: List<RuleItem>) {
        this.containers.clear()
        this.containers.addAll(containers)
    }

    fun prepareMenu(menu: Menu, selectedItems: List<Number>) {
        job.cancelChildren()
        resetMenuItems(menu)

        // Exactly one index takes the single-rule path; zero or several take the multi-rule path.
        if (selectedItems.size == 1) updateItemAt(menu, selectedItems.first().toInt())
        else updateItemsAt(menu, selectedItems)
    }
}
