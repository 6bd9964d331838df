package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class PromotionsResponse(
    @SerialName("facebook")
    val facebook: Boolean = false,
    @SerialName("src_facebook")
    val srcFacebook: Boolean = false,
) : Parcelable
