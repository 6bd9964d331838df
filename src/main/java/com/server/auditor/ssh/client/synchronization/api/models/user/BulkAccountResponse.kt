package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account state in one response: trial, personal and team subscriptions, the account, its team (null when
 * the account is in no team) and the groups it may reach.
 */
@Parcelize
@Serializable
data class BulkAccountResponse(
    @SerialName("team")
    val team: TeamResponse? = null,
    @SerialName("trial")
    val trial: TrialResponse? = null,
    @SerialName("personal_subscription")
    val personal: PersonalSubscriptionResponse? = null,
    @SerialName("team_subscription")
    val teamSubscription: TeamSubscriptionResponse? = null,
    @SerialName("account")
    val account: AccountResponse? = null,
    @SerialName("access_objects")
    val groups: List<AccessObjectResponse> = emptyList(),
) : Parcelable
