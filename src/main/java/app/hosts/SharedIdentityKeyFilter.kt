/*
 * True for a shared identity whose non-null SSH key id equals keyId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.IdentityDBModel

fun invoke(identity: IdentityDBModel, keyId: Long): Boolean = identity.isShared == true && identity.sshKeyId?.equals(keyId) == true
