package selection

/**
 * Host of the move confirmation sheet.
 */
interface VaultMoveListener {
    fun onMoveConfirmed(vaultFlowData: ConflictItem)
}
