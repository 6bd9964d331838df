/*
 * Accepts a telnet config identity link only if shared and its identity id equals identityId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel

fun isSharedTelnetIdentity(it: SharedTelnetConfigIdentityDBModel, identityId: Long): Boolean = it?.identityId?.equals(identityId) == true && it.isShared == true
