/*
 * Accepts an identity only if it is shared and uses key keyId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.IdentityDBModel

fun isSharedWithKey(identity: IdentityDBModel, keyId: Long): Boolean = identity.isShared == true && identity.sshKeyId?.equals(keyId) == true
