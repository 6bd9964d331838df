package com.server.auditor.ssh.client.synchronization.api

/**
 * A synced record that can be shared with a team.
 */
interface Shareable {
    fun getId(): Int
    fun getShared(): Boolean
    fun resetSharingBeforeSync()
}
