package com.server.auditor.ssh.client.interactors.snippets

import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructureType

/**
 * Reads the variables of a snippet's script structure (the JSON list of TEXT and VARIABLE parts
 * that the snippet editor writes for a script such as "ls <dir> -l") and writes the script with
 * their values. A variable that appears several times takes one value everywhere.
 */
object SnippetVariableParser {

    /**
     * The parts of the structure, or none when it is missing or not a structure; a snippet
     * without parts runs its script as it is.
     */
    @JvmStatic
    fun parse(scriptStructure: String?): List<SnippetScriptStructure> =
        if (scriptStructure.isNullOrBlank()) emptyList()
        else SnippetScriptUtils.parser.deserializeScript(scriptStructure).orEmpty()

    /**
     * The names of the variables, each once, in the order they first appear.
     */
    @JvmStatic
    fun variableNames(parts: List<SnippetScriptStructure>): List<String> =
        parts.filter { it.type == SnippetScriptStructureType.VARIABLE }.map { it.content }.distinct()

    /**
     * The script with each variable replaced by its value; a variable without a value is written
     * as its "<name>" placeholder.
     */
    @JvmStatic
    fun fill(parts: List<SnippetScriptStructure>, values: Map<String, String>): String =
        parts.joinToString("") { part ->
            when (part.type) {
                SnippetScriptStructureType.VARIABLE -> values[part.content] ?: "<${part.content}>"
                else -> part.content
            }
        }
}
