package com.server.auditor.ssh.client.contracts.sshkey;

import moxy.MvpView;

/**
 * View of the screen that adds an SSH key's public key to a host's ~/.ssh/authorized_keys: the
 * host, then the key being sent and how it ended.
 */
public interface ExportSshKeyContract extends MvpView {

    void showHost(String title);

    void showSending();

    void showKeyAdded(String hostTitle);

    /**
     * message: what the host or the connection said, null when there is nothing more to tell.
     */
    void showFailure(String message);

    void showHostMissing();

    void showNoPublicKey();

    void closeFlow();
}
