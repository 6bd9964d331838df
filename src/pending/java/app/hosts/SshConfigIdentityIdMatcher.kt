/*
 * Matches an SSH config identity link by identity id alone, ignoring its shared flag; a null id
 * never matches.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel

private fun matchesSshIdentityId(sshConfigIdentity: SharedSshConfigIdentityDBModel, identityId: Long) = sshConfigIdentity.identityId?.equals(identityId) == true
