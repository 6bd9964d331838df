/*
 * Flags a shared tag-host link when none of the request's hosts is a shared host whose database id
 * matches the link.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.TagHostDBModel

class UnlinkedSharedTagHostFilter(private val request: SharingGroupRequest) {

    fun isUnlinkedSharedTagHost(tagHost: TagHostDBModel): Boolean {
        return tagHost.isShared &&
            SparseArrayFilter
                .filterItems(request.hosts(), SharedHostMatcher(tagHost)::matches)
                .isEmpty()
    }
}
