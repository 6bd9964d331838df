/*
 * Carries a period's start and end, both kept as raw strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are required, so JSON that lacks either key fails to decode.
 */
@Parcelize
@Serializable
data class AccessObjectPeriodResponse(
    @SerialName("start")
    val start: String,

    @SerialName("end")
    val end: String
) : Parcelable
