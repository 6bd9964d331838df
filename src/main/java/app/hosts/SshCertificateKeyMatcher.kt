/*
 * Pairs a certificate with an SSH key when its key id equals the key's database id.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel

private fun matchesKeyId(it: SshCertificateDBModel, sshKey: SshKeyDBModel) = it.keyId == sshKey.idInDatabase
