package com.server.auditor.ssh.client.models.snippet

import kotlinx.serialization.Serializable

/**
 * One part of a snippet script: literal text, or the name of a variable filled in when the
 * snippet runs.
 */
@Serializable
data class SnippetScriptStructure(
    val type: SnippetScriptStructureType,
    val content: String,
)
