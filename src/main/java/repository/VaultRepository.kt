package repository

import entity.VaultFilterEntity
import settings.Preferences

/**
 * The vault filter: one entry per vault that is not deleted, checked unless the user hid it.
 */
class VaultRepository(private val preferences: Preferences) {

    fun loadFilters(): List<VaultFilterEntity> = preferences.getVaults()
        .filter { vault -> !vault.isDeleted }
        .map { vault -> VaultFilterEntity(vault.id, vault.name, preferences.isVaultFilterChecked(vault.id)) }

    fun getDefaultFilters(): List<VaultFilterEntity> = listOf(getDefaultFilter())

    fun updateFilterState(vaultId: Long?, isChecked: Boolean) {
        preferences.setVaultFilterChecked(vaultId, isChecked)
    }

    companion object {
        /**
         * The personal vault, always checked.
         */
        @JvmStatic
        fun getDefaultFilter(): VaultFilterEntity {
            val personalVault = Preferences.getInstance().getVaults().first()
            return VaultFilterEntity(personalVault.id, personalVault.name, true)
        }
    }
}
