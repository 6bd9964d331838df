/*
 * Copies a stored snippet package's id, label, sharing flag and encryption key reference into
 * final fields, and pairs them with a snippet count that the caller supplies separately. Nothing
 * can be changed after construction.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

/**
 * A snippet package for the pickers, with the number of snippets it holds.
 */
public class PackageItem {
    private final long id;
    private final String label;
    private final boolean isShared;
    /**
     * Boxed, so a package with no encryption key reference keeps null here instead of a number.
     */
    private final Long encryptedWith;
    private final int snippetsCount;

    public PackageItem(SnippetPackageDBModel model, int snippetsCount) {
        id = model.getIdInDatabase();
        label = model.getLabel();
        isShared = model.isShared();
        encryptedWith = model.getEncryptedWith();
        // Taken exactly as given; nothing checks it against the package's actual snippets.
        this.snippetsCount = snippetsCount;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isShared() {
        return isShared;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }

    public int getSnippetsCount() {
        return snippetsCount;
    }
}
