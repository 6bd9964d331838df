/*
 * Host database model that also carries a list of tag names; the list starts empty, and setTags
 * replaces the stored reference rather than copying it.
 */
package com.server.auditor.ssh.client.models.vaults;

import com.server.auditor.ssh.client.database.models.HostDBModel;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class HostWithTagsModel extends HostDBModel {
    public static final int $stable = 8;
    private List<String> _tags = CollectionsKt.emptyList();

    public HostWithTagsModel(String title, String address) {
        super(title, address);
    }

    public final List<String> getTags() {
        return this._tags;
    }

    public final void setTags(List<String> tags) {
        this._tags = tags;
    }
}
