package ui

import kotlinx.serialization.Serializable

/**
 * A vault the account can reach. The personal vault has no id: items with no encryptedWith
 * belong to it. Team vaults carry the id that items name in encryptedWith, and the id of their key
 * (originalKey). A stored vault has a local id; isSelected is its pick in the vault list.
 */
@Serializable
data class Vault(
    val id: Long?,
    val name: String,
    val role: String,
    val isDefault: Boolean = false,
    val isDeleted: Boolean = false,
    val originalKey: Long? = null,
    var localId: Long = 0,
    var isSelected: Boolean = false
)
