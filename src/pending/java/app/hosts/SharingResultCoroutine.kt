/*
 * Passes a SharingSuccess outcome's value to onSuccess; any other outcome fails the cast and
 * throws.
 */
package app.hosts

private fun processSharingResult(
        callback: GroupSharingService.SharingCallback,
        result: GroupSharingService.SharingOutcome
    ) = callback.onSuccess((result as GroupSharingService.SharingOutcome.SharingSuccess).value())
