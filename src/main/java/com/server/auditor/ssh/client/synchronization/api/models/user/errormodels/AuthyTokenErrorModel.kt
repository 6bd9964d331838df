/*
 * Holds the server's authy_token error messages decoded from JSON, and is Parcelable so it can be
 * passed between Android components.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class AuthyTokenErrorModel(
    @SerialName("authy_token")
    val authyErrors: List<String>? = null
) : Parcelable {
    companion object {
        /**
         * Serializer created once for decoding; a missing authy_token key leaves authyErrors null.
         */
        val serializer: KSerializer<AuthyTokenErrorModel> = serializer()
    }
}
