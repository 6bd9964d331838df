/*
 * Extends SimpleContractView with session-screen calls for loading, save button, keyboard, session
 * count, terminal, errors, connect enabling and closing.
 */
package com.server.auditor.ssh.client.contracts;

public interface SessionView extends SimpleContractView {
    void showHostSettings();

    void showConnectionStatus();

    void showLoading();

    void hideLoading();

    void showSaveButton();

    void hideSaveButton();

    void showKeyboard();

    void showSessionCount(int i);

    void showTerminal();

    void showErrorMessage(String errorMessage);

    void setConnectEnabled(boolean isConnectEnabled);

    void closeScreen();
}
