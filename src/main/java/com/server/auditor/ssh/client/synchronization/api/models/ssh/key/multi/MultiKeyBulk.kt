package com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A multi-key as a bulk posts it.
 */
abstract class MultiKeyBulk : CommonBulkShareable()
