package com.server.auditor.ssh.client.navigation.sshkey

import android.os.Parcelable
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.parcelize.Parcelize

/**
 * What the SSH key flow opens with: the key, the action that started the flow, the certificate
 * text and the key's local id (0 for a key not stored yet).
 */
@Parcelize
data class EditKeyData(
    val sshKeyDBModel: SshKeyDBModel?,
    val action: String,
    var certificate: String,
    val id: Int
) : Parcelable
