package repositories

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter

/**
 * The stored tags and their links to hosts. Reads go to the database adapters; writes go through
 * the api adapters, so they are marked for sync. Keeps the ids of the tags picked on the screen.
 */
class TagRepository(
    private val tagHostDbAdapter: TagHostDBAdapter,
    private val tagDbAdapter: TagDBAdapter,
    private val tagHostApiAdapter: TagHostApiAdapter,
    private val tagApiAdapter: TagApiAdapter
) {
    private val selectedTagIds = mutableSetOf<Long>()

    fun getTags(): List<TagDBModel> = tagDbAdapter.itemListWhichNotDeleted

    /**
     * Picks the tag, or drops it when it was picked already.
     */
    fun selectTag(tag: TagDBModel) {
        if (!selectedTagIds.add(tag.idInDatabase)) {
            selectedTagIds.remove(tag.idInDatabase)
        }
    }

    fun createTag(title: String): TagDBModel = TagDBModel(title).also { tagApiAdapter.postItem(it) }

    fun saveTag(tag: TagDBModel) {
        tagApiAdapter.putItem(tag)
    }

    fun getHostTags(hostId: Long): List<TagDBModel> {
        val tagIds = getHostLinks(hostId).map { it.tagId }.toSet()
        return getTags().filter { it.idInDatabase in tagIds }
    }

    /**
     * Links the host to exactly the given tags: links to other tags are deleted, missing ones added.
     */
    fun setHostTags(hostId: Long, tags: List<TagDBModel>) {
        val tagIds = tags.map { it.idInDatabase }.toSet()
        val links = getHostLinks(hostId)
        links.filter { it.tagId !in tagIds }.forEach { tagHostApiAdapter.deleteItem(it) }
        val linkedTagIds = links.map { it.tagId }.toSet()
        tagIds.filter { it !in linkedTagIds }.forEach { tagHostApiAdapter.postItem(TagHostDBModel(it, hostId)) }
    }

    private fun getHostLinks(hostId: Long): List<TagHostDBModel> = tagHostDbAdapter.getItemList(
        "${TagHostDBModel.COLUMN_HOST_ID} = ? AND ${SyncableModel.COLUMN_STATUS} != ?",
        arrayOf(hostId.toString(), SyncableModel.STATUS_DELETED.toString())
    )
}
