package vault

import entity.VaultFilterEntity
import ui.Vault

/**
 * A row of the vault filter sheet.
 */
sealed class VaultFilterItem

data class VaultFilterContainer(
    val vaultModel: Vault,
    val filterEntity: VaultFilterEntity,
    val disabledReason: FilterDisabledReason? = null
) : VaultFilterItem()

/**
 * Tells whether the vaults sync with the account.
 */
data class SyncFilterItem(val isSyncShown: Boolean) : VaultFilterItem()

enum class FilterDisabledReason {
    HostOnly
}
