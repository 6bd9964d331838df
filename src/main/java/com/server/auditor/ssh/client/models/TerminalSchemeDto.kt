package com.server.auditor.ssh.client.models

import kotlinx.serialization.Serializable

/**
 * A terminal colour scheme as its asset file stores it: colours are "#RRGGBB" strings, the palette holds
 * the eight normal colours and then their eight bright forms, and the cursor may add an alpha pair.
 */
@Serializable
data class TerminalSchemeDto(
    val name: String,
    val palette: List<String>,
    val background: String,
    val foreground: String,
    val selection: String,
    val cursor: String
)
