/*
 * True for a shared telnet config identity link with identity id identityId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel

fun invoke(it: SharedTelnetConfigIdentityDBModel, identityId: Long): Boolean = it?.identityId?.equals(identityId) == true && it.isShared == true
