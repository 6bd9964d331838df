/*
 * Lets a presenter hide or show content and switch to an error state.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface GenericView extends MvpView {
    void hideContent();

    void showContent();

    void showError();
}
