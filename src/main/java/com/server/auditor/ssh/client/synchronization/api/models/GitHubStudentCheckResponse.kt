/*
 * Decodes a JSON reply whose single "is_student" boolean is exposed as isStudent.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GitHubStudentCheckResponse(
    @SerialName("is_student")
    val isStudent: Boolean,
)
