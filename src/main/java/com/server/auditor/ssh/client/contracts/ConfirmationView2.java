/*
 * Moxy view contract for setting up, showing, hiding and closing a confirmation.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ConfirmationView2 extends MvpView {

    void showConfirmation();

    void initView();

    void closeFlow();

    void hideConfirmation();
}
