package com.server.auditor.ssh.client.widget

/**
 * Host of the vault filter sheet.
 */
interface VaultsFilterCallback {
    /**
     * The filter changed: the host reloads its list.
     */
    fun reloadVaults()

    fun onFilterCanceled()
}
