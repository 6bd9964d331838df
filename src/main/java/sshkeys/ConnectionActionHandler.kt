/*
 * Edits or deletes one SSH key by its local id. Reads go straight to the DB adapters, writes go
 * through the api adapters, and both run inside withContext on the io dispatcher. After that block
 * returns, multiKeyUi.syncChanges and then the callback run on the caller's dispatcher. updateKey
 * reports through showAlias only when the key was found. fetchIdentity reports through
 * showLoadingError even when the key is missing.
 */
package sshkeys

import analytics.Analytics
import analytics.AnalyticsScreen
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshCertificateApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import multikey.MultiKeyUi
import java.security.KeyStore

/**
 * Saves and deletes a key of the keychain with its certificate, through the api adapters so that
 * sync sends the change. The work runs on the io dispatcher; the callback is told on the caller's.
 */
class ConnectionActionHandler(
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val sshKeyApiAdapter: SshKeyApiAdapter,
    private val sshCertificateDBAdapter: SshCertificateDBAdapter,
    private val sshCertificateApiAdapter: SshCertificateApiAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val multiKeyUi: MultiKeyUi,
    private val ioDispatcher: CoroutineDispatcher,
    private val analytics: Analytics,
    private val callback: Callback,
) {

    interface Callback {
        /**
         * The key was saved.
         */
        fun showAlias()

        /**
         * The key was deleted.
         */
        fun showLoadingError()
    }

    /**
     * Gives the key its label and the certificate: an empty text removes the key's certificate,
     * any other is stored as it.
     */
    suspend fun updateKey(label: String, certificate: String, keyId: Long, keySource: AnalyticsScreen.KeySource) {
        // False only when no key has this local id; then nothing is written, and neither sync nor
        // the callback runs.
        val saved = withContext(ioDispatcher) {
            val key = sshKeyDBAdapter.getItemByLocalId(keyId) ?: return@withContext false
            key.label = label
            // The label is written even when the certificate stays as it is.
            sshKeyApiAdapter.putItem(key)
            val certificates = sshCertificateDBAdapter.getCertificatesBySshKeyId(keyId)
            // Only the first certificate is compared. If several are stored and the first matches,
            // the rest stay.
            val current = certificates.firstOrNull()
            if (certificate.isEmpty()) {
                // Empty text deletes every certificate of the key and sends no analytics event.
                certificates.forEach { sshCertificateApiAdapter.deleteItem(it) }
            } else if (current == null) {
                sshCertificateApiAdapter.postItem(SshCertificateDBModel(certificate, keyId))
                // An analytics event is sent only when a certificate is added or replaced: IMPORT
                // for imported keys and PASTE otherwise.
                analytics.trackAction(actionOf(keySource), AnalyticsScreen.Screen.EDIT_KEY_SCREEN, AnalyticsScreen.Category.SSH_CERTIFICATE)
            } else if (current.material != certificate) {
                // Changed text replaces every stored certificate with a single new one; for
                // example, two old certificates become one.
                certificates.forEach { sshCertificateApiAdapter.deleteItem(it) }
                sshCertificateApiAdapter.postItem(SshCertificateDBModel(certificate, keyId))
                analytics.trackAction(actionOf(keySource), AnalyticsScreen.Screen.EDIT_KEY_SCREEN, AnalyticsScreen.Category.SSH_CERTIFICATE)
            }
            // Text equal to the first certificate matches no branch, so only the label is saved.
            true
        }
        if (saved) {
            multiKeyUi.syncChanges()
            callback.showAlias()
        }
    }

    /**
     * Deletes the key, its certificates and, for a biometric key, its entry in the device keystore;
     * identities that used the key are left without one.
     */
    suspend fun fetchIdentity(keyId: Long) {
        withContext(ioDispatcher) {
            // A missing key ends the io block early, but sync and the callback below still run.
            val key = sshKeyDBAdapter.getItemByLocalId(keyId) ?: return@withContext
            sshCertificateDBAdapter.getCertificatesBySshKeyId(keyId).forEach { sshCertificateApiAdapter.deleteItem(it) }
            val identityApiAdapter = IdentityApiAdapter(identityDBAdapter)
            val id = keyId.toString()
            // One query finds identities that refer to the key in either column; the id is bound
            // twice as a string, once for each placeholder.
            identityDBAdapter.getItemList(
                "${IdentityDBModel.COLUMN_SSH_KEY_ID} = ? OR ${IdentityDBModel.COLUMN_BIOMETRIC_KEY_ID} = ?",
                arrayOf(id, id)
            ).forEach { identity ->
                if (identity.sshKeyId == keyId) identity.sshKeyId = null
                // Each column is cleared only where it matches, so an identity that uses the key
                // in one column keeps the other.
                if (identity.biometricKeyId == keyId) identity.biometricKeyId = null
                identityApiAdapter.putItem(identity)
            }
            sshKeyApiAdapter.deleteItem(key)
            key.biometricAlias?.let { alias ->
                try {
                    // load(null) must run before the Android keystore can be used. A failure here
                    // is only logged, so the analytics event and the callback still follow.
                    val keyStore = KeyStore.getInstance("AndroidKeyStore")
                    keyStore.load(null)
                    keyStore.deleteEntry(alias)
                } catch (e: Exception) {
                    ExceptionLogger.e(e)
                }
            }
            // The key object still holds its alias after the row is deleted, which decides the
            // reported type.
            analytics.trackKeyDeleted(
                if (key.biometricAlias != null) AnalyticsScreen.KeyType.BIOMETRIC_KEY else AnalyticsScreen.KeyType.SSH_KEY
            )
        }
        multiKeyUi.syncChanges()
        callback.showLoadingError()
    }

    /**
     * Any source other than IMPORTED counts as PASTE.
     */
    private fun actionOf(keySource: AnalyticsScreen.KeySource) =
        if (keySource == AnalyticsScreen.KeySource.IMPORTED) AnalyticsScreen.Action.IMPORT else AnalyticsScreen.Action.PASTE
}
