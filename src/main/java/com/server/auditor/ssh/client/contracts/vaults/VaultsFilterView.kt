package com.server.auditor.ssh.client.contracts.vaults

import moxy.MvpView
import vault.VaultFilterItem

interface VaultsFilterView : MvpView {
    fun initView()

    fun showFilters(filters: List<VaultFilterItem>)

    /**
     * Exactly one vault is checked, so it cannot be unchecked.
     */
    fun showSingleCheckedState()

    fun showMultipleCheckedState()

    fun showSyncState()

    fun hideSyncState()

    fun resetFilters()

    fun showFilterDisabledMessage()

    fun reload()

    fun openNewVaultPage()

    fun openVaultLink()
}
