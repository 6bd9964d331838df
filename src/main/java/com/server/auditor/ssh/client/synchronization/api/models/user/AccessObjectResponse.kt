/*
 * Describes an access object by its title and an optional period.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only title is required, and a missing "period" key decodes to null.
 */
@Parcelize
@Serializable
data class AccessObjectResponse(
    @SerialName("period")
    val period: AccessObjectPeriodResponse? = null,

    @SerialName("title")
    val title: String
) : Parcelable
