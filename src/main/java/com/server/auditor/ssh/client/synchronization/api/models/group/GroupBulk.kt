package com.server.auditor.ssh.client.synchronization.api.models.group

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A group as a bulk posts it.
 */
abstract class GroupBulk : CommonBulkShareable()
