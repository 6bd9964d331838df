/*
 * Hands afterSave a block that saves the group through the service, always passing true as the
 * wait-for-synchronization flag.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.GroupDBModel

private fun shareGroup(
    sharingItemSource: GroupSharingService.SharingItemSource,
    service: GroupSharingService,
    group: GroupDBModel,
    callback: GroupSharingService.SharingCallback
) = sharingItemSource.afterSave {
    service.saveGroup(group, true, callback)
}
