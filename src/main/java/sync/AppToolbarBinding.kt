/*
 * Reads three boolean flags from the key-value repository, each under its own key; nothing is
 * cached, so every call reads the repository again.
 */
package sync

import app.di.KeyValueRepository

/**
 * The vault filter settings kept in the insensitive key-value storage.
 */
class AppToolbarBinding(private val repository: KeyValueRepository) {

    fun isVaultsHidden(): Boolean = repository.getBoolean(KEY_VAULTS_HIDDEN, false)

    fun isHostOnlyMode(): Boolean = repository.getBoolean(KEY_HOST_ONLY_MODE, false)

    /**
     * Defaults to true, so sync stays on until this flag is written.
     */
    fun isSyncEnabled(): Boolean = repository.getBoolean(KEY_VAULTS_SYNC_ENABLED, true)

    private companion object {
        const val KEY_VAULTS_HIDDEN = "vaults_filter_hidden"
        const val KEY_HOST_ONLY_MODE = "vaults_filter_host_only"
        const val KEY_VAULTS_SYNC_ENABLED = "vaults_sync_enabled"
    }
}
