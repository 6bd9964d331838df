package com.server.auditor.ssh.client.synchronization.api.models.host

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A host as a bulk posts it.
 */
abstract class HostBulk : CommonBulkShareable()
