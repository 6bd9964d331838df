package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * The vault key an item is encrypted with when it names none or the default marker.
 */
public interface RelevantEncryptedWithValueRepository {
    Long getDefaultEncryptionKey(boolean fallbackToDefault, Long encryptionKeyId);
}
