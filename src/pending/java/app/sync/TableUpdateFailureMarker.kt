/*
 * Writes one failed flag to the update-failure mark of thirteen tables, with one adapter call per
 * table. The calls run one after another on ioDispatcher, and the caller resumes after the last
 * one.
 */
package app.sync

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TableUpdateFailureMarker(
    private val ioDispatcher: CoroutineDispatcher,
    private val groupDBAdapter: GroupDBAdapter,
    private val hostDBAdapter: HostsDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val sshCertificateDBAdapter: SshCertificateDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val packageDBAdapter: SnippetPackageDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter
) {

    /**
     * The flag is passed unchanged to every adapter, so true marks all thirteen tables and false
     * clears the mark on all of them.
     */
    suspend fun markTablesUpdateFailed(failed: Boolean) {
        // Switching to ioDispatcher keeps these adapter calls off the caller's dispatcher; the
        // caller suspends rather than blocks while they run.
        withContext(ioDispatcher) {
            // Nothing wraps these calls, so if one throws, the exception leaves this method and
            // every table listed after it keeps its earlier mark.
            groupDBAdapter.markTableAsUpdateFailed(failed)
            hostDBAdapter.markTableAsUpdateFailed(failed)
            sshConfigDBAdapter.markTableAsUpdateFailed(failed)
            identityDBAdapter.markTableAsUpdateFailed(failed)
            sshKeyDBAdapter.markTableAsUpdateFailed(failed)
            sshCertificateDBAdapter.markTableAsUpdateFailed(failed)
            proxyDBAdapter.markTableAsUpdateFailed(failed)
            packageDBAdapter.markTableAsUpdateFailed(failed)
            snippetDBAdapter.markTableAsUpdateFailed(failed)
            pfRulesDBAdapter.markTableAsUpdateFailed(failed)
            tagDBAdapter.markTableAsUpdateFailed(failed)
            knownHostsDBAdapter.markTableAsUpdateFailed(failed)
            // Telnet config is called last even though it is the fifth constructor parameter, so
            // the call order here does not follow the parameter order.
            telnetConfigDBAdapter.markTableAsUpdateFailed(failed)
        }
    }
}
