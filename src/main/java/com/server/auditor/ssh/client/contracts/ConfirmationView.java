/*
 * Moxy view contract through which a presenter switches a confirmation screen between its display
 * states.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ConfirmationView extends MvpView {
    void hideProgress();

    void showContent();

    void showRetry();

    void showEmptyState();

    void showError();

    void closeScreen();
}
