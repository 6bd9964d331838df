package com.server.auditor.ssh.client.widget

import selection.ConflictItem

/**
 * Host of the vault sheet.
 */
interface VaultSelectionListener {
    fun onVaultSelected(vaultFlowData: ConflictItem)

    fun onSetupTeamVaultClicked()

    fun dismissVaultSheets()
}
