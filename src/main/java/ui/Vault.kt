package ui

import kotlinx.serialization.Serializable

/**
 * A vault the account can reach. The personal vault has no id: items with no encryptedWith
 * belong to it. Team vaults carry the id that items name in encryptedWith.
 */
@Serializable
data class Vault(
    val id: Long?,
    val name: String,
    val role: String,
    val isDefault: Boolean = false,
    val isDeleted: Boolean = false
)
