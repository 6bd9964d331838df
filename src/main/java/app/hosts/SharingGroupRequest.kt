package app.hosts

import android.util.LongSparseArray
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

/**
 * The hosts of a group being shared and their tag links, each by its local id.
 */
class SharingGroupRequest(
    private val hosts: LongSparseArray<HostDBModel>,
    private val tagHosts: LongSparseArray<TagHostDBModel>
) {
    fun hosts(): LongSparseArray<HostDBModel> = hosts

    fun tagHosts(): LongSparseArray<TagHostDBModel> = tagHosts
}
