/*
 * Reads an account's "feature_toggles" object: the ai_disabled flag and the encryption schema
 * name.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If a key is missing, aiDisabled is false and encryptionSchema is null.
 */
@Parcelize
@Serializable
data class FeatureTogglesResponse(
    @SerialName("ai_disabled")
    val aiDisabled: Boolean = false,
    @SerialName("encryption_schema")
    val encryptionSchema: String? = null,
) : Parcelable
