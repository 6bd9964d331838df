/*
 * Moxy view contract through which a presenter sets up its screen and triggers moves back, onward
 * or out of the flow.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ProDeactivatedView extends MvpView {

    void navigateToProSuccessfullyDeactivatedScreen();

    void initView();

    void navigateBack();

    void closeFlow();

    void navigateToRequestExtensionScreen();
}
