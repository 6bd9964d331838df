package com.server.auditor.ssh.client.synchronization.api.models.pfrule

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A port forwarding rule as a bulk posts it.
 */
abstract class RuleBulk : CommonBulkShareable()
