package com.server.auditor.ssh.client.synchronization.api.models.knownhost

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A known host as a bulk posts it.
 */
abstract class KnownHostBulk : CommonBulkShareable()
