package com.server.auditor.ssh.client.models

/**
 * How strong a password is: the score (0, too guessable, to 4, very unguessable) with the meter's
 * warnings and suggestions. An empty password, or one that could not be measured, scores 0 with none.
 */
data class AuthResult(
    val score: Int = 0,
    val warnings: List<String> = emptyList(),
    val suggestions: List<String> = emptyList()
)
