/*
 * Holds an SSH certificate's text, a label and a version number as one serializable value.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.certificates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from the input decode to the defaults below, so a missing version reads as 1.
 */
@Serializable
data class CertificateContent(
    @SerialName("certificate")
    val certificate: String = "",
    @SerialName("label")
    val label: String = "",
    @SerialName("version")
    val version: Int = 1
) {

}
