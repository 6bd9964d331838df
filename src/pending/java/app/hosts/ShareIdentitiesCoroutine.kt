/*
 * Gives withItems the identity ids and a block that calls shareHosts with them, forwarding the
 * group, wait flag and callback.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.GroupDBModel

private fun shareIdentities(
    sharingItemSource: GroupSharingService.SharingItemSource,
    service: GroupSharingService,
    group: GroupDBModel,
    identityIds: Array<Long>,
    shouldWaitSynchronization: Boolean,
    callback: GroupSharingService.SharingCallback
) = sharingItemSource.withItems(identityIds, { service.shareHosts(group, identityIds, shouldWaitSynchronization, callback) })
