package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * A known host entry for the list; host is the hostname as stored, such as [example.org]:2222.
 */
public class KnownHost {
    private final long id;
    private final String host;
    private final Long encryptedWith;

    public KnownHost(KnownHostsDBModel model) {
        id = model.getIdInDatabase();
        host = model.getHostname();
        encryptedWith = model.getEncryptedWith();
    }

    public long getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    /**
     * The vault the entry is kept in; null for the personal vault.
     */
    public Long getEncryptedWith() {
        return encryptedWith;
    }
}
