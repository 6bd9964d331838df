/*
 * Loads the hosts by local id, moves each into the group and stores it, then saves the group; any
 * exception reaches the callback on Dispatchers.Main.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun shareGroupHosts(
        hostIds: Array<Long>,
        service: GroupSharingService,
        group: GroupDBModel,
        shouldWaitSynchronization: Boolean,
        callback: GroupSharingService.SharingCallback
    ) {
        try {

            // Every host is loaded before any is changed, so a failed lookup or cast stores
            // nothing.
            val hosts = hostIds
                .map { hostId -> service.localHostStore.getItemByLocalId(hostId) as HostDBModel }

            // Move every loaded host into the group and store it
            hosts.forEach { host ->
                host.groupId = group.idInDatabase
                service.hostStore.putItem(host)
            }

            // The group is saved only after every host is stored.
            service.saveGroup(group, shouldWaitSynchronization, callback)

        } catch (throwable: Exception) {
            withContext(Dispatchers.Main) {
                shareHostsError(callback, throwable)
            }

        }
    }
