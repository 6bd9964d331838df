package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import conflicts.ConflictItem;

/**
 * Extends ActionsView, so implementors also receive its callbacks alongside these edit-screen
 * ones.
 */
public interface IdentityEditView extends ActionsView {

    void showError(String error);

    void showHint(String hint);

    /**
     * showMax is passed through to the purchase display with the conflicting item.
     */
    void showPurchase(
            ConflictItem conflictItem,
            boolean showMax);

    void setSaveButtonVisible(boolean isVisible);

    void setMode(IdentityEditorLayout.EditMode mode);

    void setEditable(boolean editable);

    void showName(String name);

    void setNameEnabled(boolean enabled);

    void setPasswordEnabled(boolean enabled);

    /**
     * keyChain travels with the field mode, so both are set in one call.
     */
    void setFieldMode(
            IdentityEditorLayout.FieldMode fieldMode,
            boolean keyChain);

    void showUsername(String username);

    void showPassword(String password);

    void showPassphrase(String passphrase);

    void updateIdentity(Long id, boolean connected);

    void setKeyEnabled(boolean enabled);

    void setSaveEnabled(boolean isEnabled);

    void showLabel(String label);

    void showHostname(String host);

    void showComment(String comment);

    void setAuthEnabled(boolean enable);

    void setVisible(boolean isVisible);

    void showTitle(String name);

}
