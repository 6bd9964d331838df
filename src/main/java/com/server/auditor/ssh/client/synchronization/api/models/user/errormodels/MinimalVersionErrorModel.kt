package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's answer (490) to an app older than the oldest version it serves: the messages to show.
 */
@Parcelize
@Serializable
data class MinimalVersionErrorModel(
    @SerialName("error")
    val error: List<String> = emptyList()
) : Parcelable
