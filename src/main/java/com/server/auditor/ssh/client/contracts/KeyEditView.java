/*
 * Declares what a presenter can do to an SSH key editing screen. It shows key info and generated
 * key pairs, reports generation and loading progress, and toggles passphrase and public-key
 * visibility. It enables or disables the generate, save and delete actions, and reports saved,
 * deleted or invalid-name outcomes.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;
import com.server.auditor.ssh.client.widget.ProgressButton;

import moxy.MvpView;

public interface KeyEditView extends MvpView {

    void showKeyInfo(ConnectionInfo connectionInfo);

    void setPassphraseVisible(boolean isVisible);

    void setGenerateEnabled(boolean arePassphrasesIdentical);

    void showKeyPair(String publicKey, String privateKey);

    /**
     * The button state type comes from the ProgressButton widget, so this contract depends on that
     * widget class.
     */
    void setButtonState(ProgressButton.ButtonState buttonState);

    void showGenerating();

    void showKeyName(String keyName);

    void showKeyType(String keyType);

    void showSavedKey();

    void setKeyImported(boolean isImported);

    void setSaveButtonEnabled(boolean isNameEmpty);

    void setPublicKeyVisible(boolean isVisible);

    void showKeyData(EditKeyData keyData, String name);

    void setLoadingVisible(boolean isVisible);

    void setDeleteEnabled(boolean enabled);

    void showKeyDeleted();

    void showNameError();
}
