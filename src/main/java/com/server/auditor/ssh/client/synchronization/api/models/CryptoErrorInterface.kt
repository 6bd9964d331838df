package com.server.auditor.ssh.client.synchronization.api.models

/**
 * A synced record with the id of the vault key it is encrypted with.
 */
interface CryptoErrorInterface {
    var encryptedWith: Long?
}
