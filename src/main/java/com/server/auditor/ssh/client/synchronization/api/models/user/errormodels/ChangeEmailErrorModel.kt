/*
 * Decodes per-field email and password error lists from a JSON error body; a missing key leaves
 * that list null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class ChangeEmailErrorModel(
    @SerialName("email")
    val emailErrors: List<String>? = null,

    @SerialName("password")
    val passwordErrors: List<String>? = null,
) : Parcelable
