/*
 * Accepts a shared tag-host link of the held tag whose host is a shared host in the request.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedTagHostMatcher(private val tag: TagDBModel, private val request: SharingGroupRequest) {

    fun isSharedTagOfSharedHost(
        tagHost: TagHostDBModel,
    ): Boolean {
        // The indexOfKey check comes first so get only reads host ids the request holds.
        return tagHost.isShared &&
            tagHost.tagId == tag.idInDatabase &&
            request.hosts().indexOfKey(tagHost.hostId) >= 0 &&
            request.hosts().get(tagHost.hostId).isShared
    }
}
