/*
 * True for a shared tag-host link whose tag id equals tagId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.TagHostDBModel

fun invoke(it: TagHostDBModel, tagId: Long): Boolean = it.tagId?.equals(tagId) == true && it.isShared == true
