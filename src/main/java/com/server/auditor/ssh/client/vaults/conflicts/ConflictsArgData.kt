package com.server.auditor.ssh.client.vaults.conflicts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A conflict as the conflicts screens receive it: the entity to move and the related entity kept
 * in another vault, each named by its model class and local id, with what its row shows: the
 * entity's name, the related entity's name and the entity's icon.
 */
@Parcelize
data class ConflictsArgData(
    val entityType: String,
    val entityId: Long,
    val relatedType: String,
    val relatedId: Long,
    val header: String,
    val footer: String,
    val iconResId: Int?
) : Parcelable
