/*
 * Declares the screen operations a Moxy presenter calls during a connection attempt: toggling
 * loading and progress, showing a public or generated key, updating a help item's status, and
 * reporting success.
 */
package com.server.auditor.ssh.client.contracts.connection;

import com.server.auditor.ssh.client.help.ConnectionInfo;

import moxy.MvpView;

public interface ConnectionInfoView extends MvpView {
    void showLoading();

    void setProgressVisible(boolean show);

    void showPublicKey(byte[] key);

    void showGeneratedKey(String keyName, String label, byte[] key);

    void updateHelpItem(int id, int statusReasonId, ConnectionInfo connectionInfo);

    void onSuccess();
}
