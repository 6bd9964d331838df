package com.server.auditor.ssh.client.synchronization.api.models.proxy

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A proxy as a bulk posts it.
 */
abstract class ProxyBulk : CommonBulkShareable()
