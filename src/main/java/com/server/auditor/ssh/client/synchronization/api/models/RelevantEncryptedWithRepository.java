/*
 * Resolves the encryption key id a record should use. The given id is returned unchanged unless it
 * is the sentinel value, or is null with fallback requested; then the default id from preferences
 * is returned.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import settings.Preferences;

public final class RelevantEncryptedWithRepository implements RelevantEncryptedWithValueRepository {
    public static final int $stable = 0;

    @Override
    public Long getDefaultEncryptionKey(boolean fallbackToDefault, Long encryptionKeyId) {
        boolean useDefault;
        // -2048 marks a key id that is replaced by the default key
        if (encryptionKeyId != null && encryptionKeyId.longValue() == -2048L) {
            useDefault = true;
        } else if (encryptionKeyId == null && fallbackToDefault) {
            useDefault = true;
        } else {
            useDefault = false;
        }
        // Example: a null id with fallbackToDefault false returns null unchanged.
        if (!useDefault) {
            return encryptionKeyId;
        }
        return Preferences.getInstance().getDefaultEncryptionId();
    }
}
