package entity

/**
 * One vault in the vault filter. An unchecked vault hides its items from the lists.
 */
data class VaultFilterEntity(
    val id: Long?,
    val name: String,
    var isChecked: Boolean
)
