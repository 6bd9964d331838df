package identities

import app.hosts.HostContainer
import app.hosts.ListItem
import app.sync3.HostDbRepository
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ExceptionLogger

/**
 * The hosts a key is attached to: lists them and attaches the key to one more. The lists go to the
 * callback on the caller's dispatcher.
 */
class CertificateInteractor(
    private val hostDbRepository: HostDbRepository,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val hostsApiAdapter: HostsApiAdapter,
    private val callback: Callback,
) {

    interface Callback {
        fun onCertificatesLoaded(list: ArrayList<ListItem>)
    }

    /**
     * Makes the key the SSH key of the host; with notify the hosts that use the key are listed
     * again.
     */
    suspend fun linkIdentity(hostId: Long, keyId: Int, notify: Boolean) {
        withContext(Dispatchers.IO) {
            val key = sshKeyDBAdapter.getItemByLocalId(keyId.toLong()) ?: return@withContext
            val host = hostDbRepository.getHostById(hostId) ?: return@withContext
            val properties = host.safeSshProperties
            // The key is set on the host's own credentials, which replace a keychain identity.
            properties.identity = null
            properties.sshKey = key
            try {
                hostsApiAdapter.updateHost(host)
            } catch (e: Exception) {
                ExceptionLogger.e(e)
            }
        }
        if (notify) {
            removeCertificate(keyId, true, true)
        }
    }

    /**
     * Lists the hosts whose SSH settings use the key, by title when sorted; with notify the list
     * goes to the callback.
     */
    suspend fun removeCertificate(keyId: Int, sorted: Boolean, notify: Boolean): ArrayList<ListItem> {
        val hosts = withContext(Dispatchers.IO) {
            hostDbRepository.hosts.filter { it.sshProperties?.sshKey?.idInDatabase == keyId.toLong() }
        }
        val items = ArrayList<ListItem>()
        (if (sorted) hosts.sortedBy { it.alias.lowercase() } else hosts).mapTo(items) { HostContainer(it) }
        if (notify) {
            callback.onCertificatesLoaded(items)
        }
        return items
    }
}
