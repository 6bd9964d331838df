package com.server.auditor.ssh.client.synchronization.api.models.tag

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A tag as a bulk posts it.
 */
abstract class TagBulk : CommonBulkShareable()
