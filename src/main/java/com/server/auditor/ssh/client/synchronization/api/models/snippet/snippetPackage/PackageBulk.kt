package com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * A snippet package as a bulk posts it.
 */
abstract class PackageBulk : CommonBulkShareable()
