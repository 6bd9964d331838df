package com.server.auditor.ssh.client.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message the server sends to the signed-in account: its address ("termius-message://...") says what the app
 * does with it; title and subtitle, when set, are the texts its sheet shows.
 */
@Serializable
data class InAppMessage(
    @SerialName("id") val id: Int,
    @SerialName("url") val url: String,
    @SerialName("title") val title: String? = null,
    @SerialName("subtitle") val subtitle: String? = null,
)
