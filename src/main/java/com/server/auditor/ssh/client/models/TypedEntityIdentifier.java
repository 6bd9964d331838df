package com.server.auditor.ssh.client.models;

/**
 * Names a stored entity by its local id and model class, so lists of mixed entities can be passed
 * on.
 */
public class TypedEntityIdentifier {
    private final long id;
    private final Class<?> type;

    public TypedEntityIdentifier(long id, Class<?> type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public Class<?> getType() {
        return type;
    }
}
