/*
 * Holds a mobile device record serialized as JSON, mapping snake_case keys onto mutable
 * properties.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has a default, so a missing id decodes as null; any other missing key fails decoding.
 */
@Serializable
data class MobileDevice(
    @SerialName("push_token")
    var pushToken: String,
    @SerialName("app_version")
    @JvmField
    var appVersion: String,
    @SerialName("os_version")
    var osVersion: String,
    @SerialName("token")
    var token: String,
    @SerialName("is_active")
    var active: Boolean,
    @SerialName("id")
    var id: Int? = null,
    @SerialName("mobile_type")
    var mobileType: String,
    @SerialName("name")
    var name: String,
    @SerialName("sub_name")
    var subName: String
)
