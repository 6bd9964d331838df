/*
 * Models an auth response body with optional credentials and a required bulk account section.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcelable
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "credentials" key fills apiKey, which is null when absent, while a missing "bulk_account"
 * key fails decoding.
 */
@Parcelize
@Serializable
data class AuthResponseModel(

        @SerialName("credentials")
        val apiKey: ApiKey? = null,

        @SerialName("bulk_account")
        val bulkAccountResponse: BulkAccountResponse
) : Parcelable
