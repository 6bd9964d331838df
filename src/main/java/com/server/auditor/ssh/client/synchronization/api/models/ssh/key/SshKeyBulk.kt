package com.server.auditor.ssh.client.synchronization.api.models.ssh.key

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * An SSH key as a bulk posts it.
 */
abstract class SshKeyBulk : CommonBulkShareable()
