package com.server.auditor.ssh.client.vaults.conflicts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An entity the user asked to move, named by its model class and local id.
 */
@Parcelize
data class SourceEntitiesArgData(
    val entityType: String,
    val entityId: Long
) : Parcelable
