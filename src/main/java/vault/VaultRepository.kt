/*
 * Static helpers over the vault list read from the Preferences singleton. They pick a default
 * vault id, count live vaults, and check whether any selected host, group or port-forwarding rule
 * lacks encryption. The non-suspending entry points wrap the suspending getVaults read in
 * runBlocking, so they block the calling thread until the list is loaded.
 */
package vault

import app.hosts.GroupItem
import app.hosts.HostContainer
import app.hosts.ListItem
import kotlinx.coroutines.runBlocking
import app.portforwarding.PortForwardingAdapter
import settings.Preferences
import ui.Vault

abstract class VaultRepository {

    companion object {
        private val repository: Preferences get() = Preferences.getInstance()

        /**
         * Returns the id of the first vault, in getVaults order, whose role is anything other than
         * "Member"; returns null when there is no such vault.
         */
        private suspend fun findFirstNonMemberName(): Long? {
            // Only vaults in which the user's role is not "Member"
            val vaults = repository.getVaults().filter { it.role != "Member" }
            return if (vaults.isEmpty()) null else (vaults.first() as Vault).id
        }

        /**
         * Counts vaults that have an id and are not marked deleted. For example, four vaults with
         * one deleted and one without an id give 2.
         */
        fun countActiveContainers(): Int {
            return getContainers().filter { item -> item.id != null && !item.isDeleted }.size
        }

        @JvmName("getDefaultVaultId")
        fun getDefaultVaultId(): Long? {
            // Blocks the caller until the suspending lookup finishes.
            return runBlocking {
                findFirstNonMemberName()
            }
        }

        suspend fun loadVaultKeys() = repository.getVaults()

        /**
         * Blocking wrapper around loadVaultKeys for callers outside a coroutine.
         */
        fun getContainers(): List<Vault> = runBlocking { loadVaultKeys() }

        /**
         * For each item, this scans checkedPositions for the item's own index. On a match, a
         * HostContainer or GroupItem whose encryptedWith is null makes the result true; other item
         * types are skipped. The break then stops the scan for that item. Example: items [A, B]
         * with checked [1] tests only B.
         */
        fun hasUnencryptedCheckedContainer(containers: List<ListItem>, checkedPositions: List<Int>): Boolean {
            for (listItem in containers) {
                for (checkedPosition in checkedPositions) {
                    if (checkedPosition == containers.indexOf(listItem)) {
                        when (listItem) {
                            is HostContainer -> {
                                if (listItem.host.encryptedWith == null) return true
                            }
                            is GroupItem -> {
                                if (listItem.group.encryptedWith == null) return true
                            }
                        }
                        break
                    }
                }
            }
            return false
        }

        @JvmName("hasUnencryptedCheckedItem")
        fun hasUnencryptedCheckedItem(containers: List<PortForwardingAdapter.RuleItem>, checkedPositions: List<Int>): Boolean {
            for (position in checkedPositions) {
                // Each position indexes containers directly, so a position out of range throws
                // instead of being skipped. The method returns true at the first rule whose item
                // has no encryptedWith.
                if (containers[position].item.encryptedWith == null) return true
            }
            return false
        }
    }
}
