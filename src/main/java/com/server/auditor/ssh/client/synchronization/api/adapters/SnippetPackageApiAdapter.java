package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

/**
 * Gives snippet-package records the shared ApiAdapterAbstract behaviour; its only role is handing
 * the snippet-package database adapter to the base class at construction.
 */
public final class SnippetPackageApiAdapter extends ApiAdapterAbstract<SnippetPackageDBModel> {
    public static final int $stable = 0;

    public SnippetPackageApiAdapter(SnippetPackageDBAdapter snippetPackageDBAdapter) {
        super(snippetPackageDBAdapter);
    }
}
