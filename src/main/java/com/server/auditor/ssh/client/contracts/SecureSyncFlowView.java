/*
 * Steps of a secure-sync flow: open setup or vault screen, initialize, finish.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SecureSyncFlowView extends MvpView {

    void navigateToSecureSyncSetupScreen();

    void navigateToSecureVaultScreen();

    void initView();

    void finishFlow();
}
