package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

/**
 * Gives sync access to the links between snippets and the hosts they run on, using only the
 * behaviour inherited from ApiAdapterAbstract.
 */
public final class SnippetHostApiAdapter extends ApiAdapterAbstract<SnippetHostDBModel> {
    public SnippetHostApiAdapter(SnippetHostDBAdapter snippetHostDBAdapter) {
        super(snippetHostDBAdapter);
    }
}
