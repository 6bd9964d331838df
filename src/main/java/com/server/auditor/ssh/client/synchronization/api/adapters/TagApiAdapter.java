package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Gives sync access to tags, using only the behaviour inherited from ApiAdapterAbstract.
 */
public final class TagApiAdapter extends ApiAdapterAbstract<TagDBModel> {
    public TagApiAdapter(TagDBAdapter tagDBAdapter) {
        super(tagDBAdapter);
    }
}
