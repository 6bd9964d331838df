package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * An identity (user name, password, key) as a bulk posts it.
 */
abstract class IdentityBulk : CommonBulkShareable()
