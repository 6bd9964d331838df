package com.server.auditor.ssh.client.vaults.conflicts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A conflict as the conflicts screens receive it: the entity to move and the related entity kept
 * in another vault, each named by its model class and local id.
 */
@Parcelize
data class ConflictsArgData(
    val entityType: String,
    val entityId: Long,
    val relatedType: String,
    val relatedId: Long
) : Parcelable
