package com.server.auditor.ssh.client.synchronization.api.models.telnet.config

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * The Telnet settings of a host or group as a bulk posts them.
 */
abstract class TelnetConfigBulk : CommonBulkShareable()
