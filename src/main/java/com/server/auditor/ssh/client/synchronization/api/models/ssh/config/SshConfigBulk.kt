package com.server.auditor.ssh.client.synchronization.api.models.ssh.config

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * The SSH settings of a host or group as a bulk posts them.
 */
abstract class SshConfigBulk : CommonBulkShareable()
