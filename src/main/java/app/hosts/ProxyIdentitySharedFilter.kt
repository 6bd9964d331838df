/*
 * Accepts a proxy marked shared whose non-null identity id equals identityId.
 */
package app.hosts

import com.server.auditor.ssh.client.database.models.ProxyDBModel

fun isSharedProxyIdentity(it: ProxyDBModel, identityId: Long): Boolean =
        it.identityId?.equals(identityId) == true && it.isShared == true
