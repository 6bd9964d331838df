/*
 * Moxy view contract for toggling the loading and empty states and for closing the screen.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * ActionsView view.
 */
public interface ActionsView extends MvpView {
    void showLoading();

    void hideLoading();

    void showEmptyView();

    void hideEmptyView();

    void finishView();
}
