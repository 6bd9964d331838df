/*
 * Declares the callbacks for a screen that resolves conflicts. It has text setters that take
 * Editable, show and hide pairs for help and conflict items, dialogs, navigation to the conflict
 * and source screens, and loading and empty states. The interface holds no state, so it is up to
 * the caller to keep each show matched with its hide.
 */
package com.server.auditor.ssh.client.contracts;

import android.text.Editable;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData;
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData;

import selection.ConflictItem;
import moxy.MvpView;

public interface ConflictResolutionView extends MvpView{

    void initView();

    void setSelected(boolean isSelected, Long entityId);

    void setTitleText(Editable text);

    void setDescriptionText(Editable text);

    void showSaveDialog();

    void showHelpItem(ConnectionInfo info);

    void hideHelpItem(ConnectionInfo info);

    void showConflictItem(ConflictItem conflict);

    void hideConflictItem(ConflictItem conflict);

    void showCancelDialog();

    /**
     * openConflictsScreen and openSourceEntities take the same parameters: a source id and display
     * name, the conflict and source arrays, and an entity id passed as a String rather than a
     * Long.
     */
    void openConflictsScreen(long sourceId, String sourceDisplayName, ConflictsArgData[] conflicts,
                             SourceEntitiesArgData[] sources, String entityId);

    void hideConflictsScreen();

    void openSourceEntities(long sourceId, String sourceDisplayName, ConflictsArgData[] conflicts,
                            SourceEntitiesArgData[] sources, String entityId);

    void setButtonsEnabled(boolean enabled);

    void showPackage(SnippetPackageDBModel snippetPackage, String originPackageTitle);

    void finish();

    void showSuccess();

    void showEmptyState();

    void showGroupId(Long id);

    void showPackageId(Long id);

    void showSnippetId(Long id);

    /**
     * showHostId takes a primitive long, while the other id setters take Long. Passing a null Long
     * here throws NullPointerException on unboxing at the call site.
     */
    void showHostId(long id);

    void showConflictsLoading();

    void hideProgress();

}
