package com.server.auditor.ssh.client.synchronization.api.models.bulk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An object the server refused in a bulk sync: its set name (such as "host_set"), its local and
 * remote ids and the server's error message.
 */
@Parcelize
data class BulkBadRequest(
    val objectType: String,
    val localId: Long?,
    val remoteId: Long?,
    val errorMessage: String?,
) : Parcelable
