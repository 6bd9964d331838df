package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class AuthorizedFeaturesResponse(
    @SerialName("automation")
    val automation: Boolean = false,
    @SerialName("mosh")
    val mosh: Boolean = false,
    @SerialName("port")
    val port: Boolean = false,
    @SerialName("hostname")
    val hostname: Boolean = false,
    @SerialName("snippets")
    val snippets: Boolean = false,
    @SerialName("identity")
    val identity: Boolean = false,
    @SerialName("service_ids")
    val serviceIds: List<String>? = null,
    @SerialName("is_eligible_for_trial_extend")
    val isEligibleForTrialExtend: Boolean? = null,
) : Parcelable
