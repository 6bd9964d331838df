/*
 * Keeps the locally stored vaults in step with the list fetched from the server and offers two
 * fixed default vaults. syncVaultsWithRemote first deletes stale local rows, then reads the
 * remaining ones once and inserts or updates a row for each remote vault, preserving each existing
 * vault's local id and selection. All storage goes through the injected Preferences object.
 */
package vaults

import com.server.auditor.ssh.client.synchronization.api.models.VaultApiModel
import settings.Preferences
import ui.Vault as VaultItem

/**
 * Local vaults are keyed by localId, remote ones by id; originalKey decides deletion and
 * id decides update.
 */
class VaultManager constructor(private val vaultsDbRepository: Preferences) {

    private fun fromApiModel(model: VaultApiModel) =
        VaultItem(id = model.id,
            originalKey = model.originalKey,
            role = model.role,
            isDefault = model.isDefault,
            name = model.name)

    // Deletes the local vaults whose original key is no longer among the remote ones.
    private suspend fun syncVaults(apiVaults: List<VaultApiModel>) {
        // Example: local keys [A, B, null] minus remote {B} leaves [A, null]; the null entry is
        // skipped, so only A is deleted.
        vaultsDbRepository.getAllVaults()
            .map { vault -> vault.originalKey }
            .minus(
                apiVaults
                    .map(VaultApiModel::originalKey)
                    .toSet()
            )
            .forEach { originalKey ->
                originalKey?.let { vaultsDbRepository.deleteVault(originalKey) }
            }
    }

    fun getDefaultVaults(): List<VaultItem> = DEFAULT_VAULTS

    suspend fun updateVaultFlag(localId: Long, flag: Boolean) {
        // Does nothing when no vault has this local id.
        vaultsDbRepository.getVault(localId)?.let { vaultItem ->
            vaultItem.isSelected = flag
            vaultsDbRepository.updateVault(vaultItem)
        }
    }

    suspend fun syncVaultsWithRemote(remoteVaults: List<VaultApiModel>) {
        syncVaults(remoteVaults)

        val localVaults = getSortedVaults()
        // Read after deletion; all() is true on an empty list, so with no local vaults every new
        // remote vault starts selected.
        val allVaultsSelected = localVaults.all { vaultItem -> vaultItem.isSelected }

        for (apiModel in remoteVaults) {
            val vault = localVaults.find { vaultItem -> vaultItem.id == apiModel.id }
            val vaultItem = fromApiModel(apiModel)

            if (vault == null) {
                vaultItem.isSelected = allVaultsSelected
                vaultsDbRepository.insertVault(vaultItem)
            } else {
                // Copying localId and isSelected makes the update hit the existing row and keep
                // the user's choice, while the remaining fields come from the server.
                vaultItem.localId = vault.localId
                vaultItem.isSelected = vault.isSelected
                vaultsDbRepository.updateVault(vaultItem)
            }
        }
    }

    suspend fun getSortedVaults(): List<VaultItem> {
        val vaults = vaultsDbRepository.getAllVaults()
        return vaults.sortedWith(VaultIdComparator())
    }

    private class VaultIdComparator: Comparator<VaultItem> {
        override fun compare(o1: VaultItem, o2: VaultItem) = compareValues(o1.id, o2.id)
    }

    companion object {
        val teamVault: VaultItem
        private val PERSONAL_VAULT: VaultItem
        private val TEAM_VAULT: VaultItem
        private val DEFAULT_VAULTS: List<VaultItem>

        init {
            // Fixed negative ids; Personal starts selected, Team is flagged default and
            // unselected, and teamVault refers to that same Team instance.
            PERSONAL_VAULT = VaultItem(localId = -1024, name = "Personal", id = -1024,
                originalKey = null, role = "Owner", isSelected = true)
            TEAM_VAULT = VaultItem(localId = -2048, name = "Team", id = -2048,
                originalKey = null, role = "Owner", isDefault = true, isSelected = false)
            DEFAULT_VAULTS = listOf(PERSONAL_VAULT, TEAM_VAULT)
            teamVault = TEAM_VAULT
        }
    }
}
