package com.server.auditor.ssh.client.synchronization.api.models.snippet

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A snippet as a bulk posts it.
 */
abstract class SnippetBulk : CommonBulkShareable()
