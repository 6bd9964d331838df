package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * Gives sync access to the links between tags and the hosts they are set on, using only the
 * behaviour inherited from ApiAdapterAbstract.
 */
public final class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel> {
    public TagHostApiAdapter(TagHostDBAdapter tagHostDBAdapter) {
        super(tagHostDBAdapter);
    }
}
