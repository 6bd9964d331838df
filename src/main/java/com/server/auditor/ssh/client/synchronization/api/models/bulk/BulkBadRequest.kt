package com.server.auditor.ssh.client.synchronization.api.models.bulk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An object the server refused in a bulk sync: its set name (such as "host_set"), its local and
 * remote ids and the server's error message.
 */
@Parcelize
@Serializable
data class BulkBadRequest(
    @SerialName("object_type") val objectType: String,
    @SerialName("local_id") val localId: Long?,
    @SerialName("remote_id") val remoteId: Long?,
    @SerialName("error_message") val errorMessage: String?,
) : Parcelable
