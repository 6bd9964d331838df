/*
 * Declares four view calls: message, init, and showing or hiding details.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SimpleView extends MvpView {
    void showMessage();

    void initView();

    void showDetails();

    void hideDetails();
}
