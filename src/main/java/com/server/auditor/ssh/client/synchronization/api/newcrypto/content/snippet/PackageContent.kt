/*
 * Kotlinx-serializable package record holding one label, whose default lets decoding succeed when
 * the field is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.snippet

import kotlinx.serialization.Serializable

@Serializable
data class PackageContent(
    val label: String = ""
)
