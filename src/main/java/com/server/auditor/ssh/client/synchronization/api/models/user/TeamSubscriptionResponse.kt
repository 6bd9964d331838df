/*
 * Holds the team subscription from a BulkAccountResponse's "team_subscription" object; its fields
 * match PersonalSubscriptionResponse.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All five keys are required, though the object itself is nullable in the bulk response.
 */
@Parcelize
@Serializable
data class TeamSubscriptionResponse(
    @SerialName("period_type")
    val periodType: String,
    @SerialName("current_period")
    val currentPeriod: CurrentPeriodResponse,
    @SerialName("interval")
    val interval: String,
    @SerialName("tier")
    val tier: String,
    @SerialName("active")
    val active: Boolean,
) : Parcelable
