/*
 * Tests whether a host is the shared host that one tag-host link points to, by database id.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedHostMatcher(private val tagHost: TagHostDBModel) {

    fun matches(host: HostDBModel): Boolean {
        return tagHost.hostId == host.idInDatabase &&
            host.isShared
    }
}
