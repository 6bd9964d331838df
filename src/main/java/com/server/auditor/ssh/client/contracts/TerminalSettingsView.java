/*
 * Declares the calls a presenter makes on a terminal connection settings screen. It fills the
 * host, port, username, password and passphrase fields and toggles the loading, progress, retry
 * and enabled states. It also reports a save error, success or failure and shows help or error
 * text.
 */
package com.server.auditor.ssh.client.contracts;

public interface TerminalSettingsView extends BaseView {
    void showHostName(String hostName);

    void setPasswordVisible(boolean isVisible);

    void setLoading(boolean isVisible);

    void showSaveError();

    void showLoading();

    void showPassphrase(String passphrase);

    void finishScreen();

    void showUsername(String username);

    void setProgressVisible(boolean visible);

    void showEmptyMessage();

    void showPort(int port);

    void showCredentialPair(String username, String password);

    void setConnectButtonEnabled(boolean enabled);

    void showSuccess();

    void showFailure();

    void showRetry();

    void hideRetry();

    void showHost(String host);

    void clearFields();

    void showPrivateKeyPrompt();

    /**
     * The contract sets no range on the percent, so any limit is up to the screen that implements
     * it.
     */
    void showProgressPercent(int percent);

    void setSwitchChecked(boolean checked);

    void showTitleText(String s);

    void setDescriptionVisible(boolean isVisible);

    void showHelp();

    void showErrorText(String errorText);

    void setFieldsEnabled(boolean enabled);

    void setSavePasswordChecked(boolean checked);
}
