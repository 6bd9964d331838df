/*
 * Delegates the whole share to the service's performShare and returns its outcome unchanged.
 */
package app.hosts

private suspend fun loadSharingResult(
        sharingService: GroupSharingService,
        sharingGroupRequest: SharingGroupRequest,
        shouldWaitSynchronization: Boolean
    ): GroupSharingService.SharingOutcome =
        sharingService.performShare(sharingGroupRequest, shouldWaitSynchronization)
