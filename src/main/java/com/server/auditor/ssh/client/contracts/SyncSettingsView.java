/*
 * Declares the sync settings view's calls for loading, progress, error, empty, success and
 * no-connection states, plus enabling sync and the buttons.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SyncSettingsView extends MvpView {
    void showLoading();

    void setSyncEnabled(boolean enabled);

    void showEmptyState();

    void hideLoading();

    void setProgressVisible(boolean visible);

    void setButtonsEnabled(boolean enabled);

    void showSuccess();

    void setErrorVisible(boolean visible);

    void showNoConnection();
}
