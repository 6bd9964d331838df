/*
 * Declares the calls for a single SSH key screen: showing the key, setting editability and
 * passphrase visibility, copy feedback, errors, and returning to the key list.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import moxy.MvpView;

public interface KeyDetailsView extends MvpView {

    void showKey(SshKeyDBModel key);

    void showLoadingState();

    void setEditable(boolean state);

    void showGenerateProgress();

    void hideKeyDetails();

    void showKeyCopied();

    void navigateToKeyList();

    void showCopySuccess();

    void showKeyPosition(int position);

    void setPassphraseVisible(boolean isNeedShow);

    void showError();

    /**
     * Paired with onKeyGenerationIdle, so the screen can tell when key generation is pending and
     * when it has stopped.
     */
    void onKeyGenerationPending();

    void onKeyGenerationIdle();
}
