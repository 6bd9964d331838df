/*
 * Lists what a presenter may ask of a connection-details screen: show credentials or connection
 * info, switch between loading, empty and offline states, control saving and close the screen.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;

public interface ConnectionDetailsView extends SimpleContractView {
    void showMessage(String message);

    void showCredentials(String host, String username, String password, String passphrase);

    void showLoading();

    void showEmptyState();

    void showConnectionInfo(ConnectionInfo connectionInfo);

    void closeScreen();

    void showDialog();

    void hideKeyboard();

    void showNoInternet();

    void showTitle(String title);

    void clearInput();

    void setSaveEnabled(boolean enabled);
}
