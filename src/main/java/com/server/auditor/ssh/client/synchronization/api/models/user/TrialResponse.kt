/*
 * Holds the account's trial state from a BulkAccountResponse's "trial" object.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If both keys are missing, the trial is inactive and validUntil is null.
 */
@Parcelize
@Serializable
data class TrialResponse(
    @SerialName("active")
    val active: Boolean = false,
    @SerialName("valid_until")
    val validUntil: String? = null,
) : Parcelable
