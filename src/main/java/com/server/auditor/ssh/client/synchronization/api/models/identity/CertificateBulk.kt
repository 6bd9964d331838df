package com.server.auditor.ssh.client.synchronization.api.models.identity

import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable

/**
 * An SSH certificate as a bulk posts it, with the key it belongs to.
 */
abstract class CertificateBulk : CommonBulkShareable() {
    abstract val sshKeyId: Any?
}
