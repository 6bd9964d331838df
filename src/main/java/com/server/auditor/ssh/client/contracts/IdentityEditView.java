package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import selection.ConflictItem;

/**
 * The Telnet section of a host or group editor on top of ActionsView: its credentials and
 * identity, and the identity picker it opens. showEmptyView opens the charset picker and
 * hideEmptyView the colour schemes.
 */
public interface IdentityEditView extends ActionsView {

    void setVisible(boolean visible);

    void showComment(String comment);

    void setEnabledIdentityFields(boolean enabled);

    void showTitle(String title);

    void setPasswordEnabled(boolean enabled);

    void showError(String error);

    void showLabel(String label);

    void showHint(String hint);

    void updateIdentity(Long identityId, boolean checked);

    void setSaveButtonVisible(boolean visible);

    void showUsername(String inheritanceName);

    void setNameEnabled(boolean enabled);

    void setAuthEnabled(boolean enabled);

    void setFieldMode(IdentityEditorLayout.FieldMode iconState, boolean visible);

    void setMode(IdentityEditorLayout.EditMode mode);

    void setCredentialsMode(String credentialsMode);

    void showPassword(String inheritanceName);

    void showPurchase(ConflictItem vaultFlowData, boolean showInitialsPurchase);

    void showPassphrase(String inheritanceName);

    void setSaveEnabled(boolean enabled);

    void setEditable(boolean editable);

    void showHostname(String hostname);
}
