package app.hosts

import com.server.auditor.ssh.client.database.models.TagHostDBModel

/**
 * A null tagId or isShared never matches, so unshared links are skipped.
 */
fun isSharedTagHost(it: TagHostDBModel, tagId: Long): Boolean = it.tagId?.equals(tagId) == true && it.isShared == true
