/*
 * Paging details of a list response, read and written as JSON through kotlinx.serialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only next and previous may be missing from the input, in which case they default to null.
 */
@Serializable
data class Meta(
    @SerialName("next")
    var next: String? = null,
    @SerialName("previous")
    var previous: String? = null,
    @SerialName("total_count")
    var totalCount: Int,
    @SerialName("limit")
    var limit: Int,
    @SerialName("offset")
    var offset: Int,
)
