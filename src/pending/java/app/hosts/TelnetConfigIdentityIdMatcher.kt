/*
 * Matches a telnet config identity link by identity id alone, ignoring its shared flag; a null id
 * never matches.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel

private fun matchesTelnetIdentityId(telnetConfigIdentity: SharedTelnetConfigIdentityDBModel, identityId: Long) = telnetConfigIdentity.identityId?.equals(identityId) == true
