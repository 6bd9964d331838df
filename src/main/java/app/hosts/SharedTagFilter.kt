/*
 * Reports true for a shared tag when filtering the request's tag-host links with a matcher built
 * for that tag yields nothing.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.TagDBModel

class SharedTagFilter(private val request: SharingGroupRequest) {

    fun isSharedTagWithoutSharedHost(tag: TagDBModel): Boolean {
        return tag.isShared && SparseArrayFilter
            .filterItems(request.tagHosts(), SharedTagHostMatcher(tag, request)::isSharedTagOfSharedHost)
            .isEmpty()
    }
}
