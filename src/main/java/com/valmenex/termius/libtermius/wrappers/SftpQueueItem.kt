/*
 * Pairs a queue id and an optional host id with a callback.
 */
package com.valmenex.termius.libtermius.wrappers

data class SftpQueueItem(
    val id: Long,
    val hostId: Long?,
    val callback: () -> Unit,
)
