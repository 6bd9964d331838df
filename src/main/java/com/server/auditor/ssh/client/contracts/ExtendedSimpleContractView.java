/*
 * Adds progress, error, message and empty-state display calls on top of SimpleContractView.
 */
package com.server.auditor.ssh.client.contracts;

public interface ExtendedSimpleContractView extends SimpleContractView {

    void showProgress();

    void hideProgress();

    void showNetworkError();

    void showUnexpectedError();

    void showMessage(String message);

    void showEmptyState();

    void hideEmptyState();
}
