/*
 * Lists the device kinds the API names, each carried in JSON by its @SerialName string, so IPHONE
 * travels as "iPhone".
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName

enum class UserDeviceType {
    @SerialName("iPhone")
    IPHONE,

    @SerialName("Google")
    GOOGLE,

    @SerialName("Chrome")
    CHROME,

    @SerialName("Desktop")
    DESKTOP,

    @SerialName("Amazon")
    AMAZON,

    @SerialName("AccountManagement")
    ACCOUNT_MANAGEMENT,

    @SerialName("Unknown")
    UNKNOWN;

    companion object {
        /**
         * The cast is unchecked, so nothing verifies here that UserDeviceTypeSerializer.INSTANCE
         * handles this enum; a mismatch would only fail when the serializer is used.
         */
        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<UserDeviceType> = UserDeviceTypeSerializer.INSTANCE as KSerializer<UserDeviceType>
    }
}
