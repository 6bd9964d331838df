package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * Gives sync access to snippets, using only the behaviour inherited from ApiAdapterAbstract.
 */
public final class SnippetApiAdapter extends ApiAdapterAbstract<SnippetDBModel> {
    public SnippetApiAdapter(SnippetDBAdapter snippetDBAdapter) {
        super(snippetDBAdapter);
    }
}
