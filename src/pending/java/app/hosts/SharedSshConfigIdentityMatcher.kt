/*
 * Accepts an SSH config identity link only if it is shared and its identity id equals identityId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel

fun isSharedSshIdentity(it: SharedSshConfigIdentityDBModel, identityId: Long): Boolean = it?.identityId?.equals(identityId) == true && it.isShared == true
