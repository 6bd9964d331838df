/*
 * A Moxy view contract for a tag list with full or filtered contents, counts, an empty state,
 * loading and per-tag edits.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.List;

import moxy.MvpView;

public interface TagsView extends MvpView {

    void showTagCount(int count);

    void showLoading();

    /**
     * The wildcard lets callers pass a list of any TagDBModel subtype.
     */
    void showTags(List<? extends TagDBModel> tags);

    void showTagEdit(TagDBModel tagDBModel);

    void updateTag(TagDBModel tagDBModel, int position);

    void showEmptyTags();

    void removeTag(TagDBModel tagDBModel);

    void close();

    void setSearchEnabled(boolean isEnabled);

    void showFilteredTags(List<? extends TagDBModel> filteredTags);

    void hideLoading();

}
