/*
 * Keeps two settings in step between a local key-value store and the server: the terminal color
 * scheme and the flag for syncing keys and passwords. pullSettings fetches the settings and writes
 * them to the store, and pushSettings reads them from the store and sends them. Both return a
 * status integer and do nothing, returning 0, when the user is not logged in. Both wrap the
 * suspend repository calls in runBlocking, so the calling thread is blocked until the request
 * ends.
 */
package app.account

import app.di.KeyValueRepository
import app.sync.SettingsFetcher
import app.sync.SettingsSaver
import app.terminal.scheme.TerminalSchemeRegistry
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter
import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import kotlinx.coroutines.runBlocking

class AppSettingsSync(
    private val termiusStorage: TermiusStorage,
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val appSettingsPutApiRepository: SettingsSaver,
    private val appSettingsGetApiRepository: SettingsFetcher
) {

    /**
     * When nothing is stored yet, the scheme falls back to the default scheme's name and the sync
     * flag falls back to true, so a fresh install pushes those defaults.
     */
    private fun readSettings(): AppSettings {
        val colorScheme = VariablesConverter.deconvertToAPIColorScheme(
            insensitiveKeyValueRepository.getString(
                "color_scheme_settings",
                TerminalSchemeRegistry.getDefaultScheme().name
            )
        )
        val synchronizeKey = insensitiveKeyValueRepository.getBoolean("use_sync_keys_and_passwords", true)
        return AppSettings(colorScheme, synchronizeKey)
    }

    /**
     * Does the reverse of readSettings. It converts the API color scheme back to the client form
     * and stages both keys on one editor before apply.
     */
    private fun writeSettings(settings: AppSettings) {
        val editor = insensitiveKeyValueRepository.edit()
        editor.putString(
            "color_scheme_settings",
            VariablesConverter.convertToClientColorScheme(settings.colorScheme)
        )
        editor.putBoolean("use_sync_keys_and_passwords", settings.synchronizeKey)
        editor.apply()
    }

    // Returns the response code, or 0 when nothing was requested or the result carries no code
    fun pullSettings(): Int {
        if (!termiusStorage.isLoggedIn()) {
            return 0
        }
        // The login check runs before the request and again after it. A sign-out that happens
        // while the fetch is running therefore prevents the write.
        return runBlocking<Int> {
            val result = appSettingsGetApiRepository.fetchSettings()
            when (result) {
                // Settings that come after a sign-out are not stored.
                is SettingsFetcher.SettingsResult.Success -> if (!termiusStorage.isLoggedIn()) 0 else {
                    writeSettings(result.settings)
                    // A successful fetch carries no code of its own in this branch, so a fixed 200
                    // is reported.
                    200
                }

                is SettingsFetcher.SettingsResult.Failed -> {
                    result.code
                }

                else -> {
                    0
                }
            }
        }
    }

    // Returns the response code, or 0 when nothing was sent or the result carries no code
    fun pushSettings(): Int {
        if (!termiusStorage.isLoggedIn()) {
            return 0
        }
        // The settings are read before the request blocks. Changes made to the store while the
        // save is in flight are not included in this push.
        val settings = readSettings()
        return runBlocking<Int> {
            val result = appSettingsPutApiRepository.saveSettings(settings)
            when (result) {
                is SettingsSaver.SaveResult.Success -> {
                    // Unlike pullSettings, a successful save reports the code carried by the
                    // result rather than a fixed value.
                    result.code
                }

                is SettingsSaver.SaveResult.Failed -> {
                    result.code
                }

                else -> {
                    0
                }
            }
        }
    }
}
