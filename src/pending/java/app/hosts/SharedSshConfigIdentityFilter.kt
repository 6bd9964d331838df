/*
 * True for a shared SSH config identity link whose identity id equals identityId; a null id never
 * matches.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel

fun invoke(it: SharedSshConfigIdentityDBModel, identityId: Long): Boolean = it?.identityId?.equals(identityId) == true && it.isShared == true
