package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * The password step before two-factor is turned on or off: the password is traded for a security token.
 */
public interface TwoFactorPasswordView extends MvpView {
    void showProgress();

    void hideProgress();

    void showError(String message);

    /** The server issued the security token; the flow goes on to the step of the activity's action. */
    void proceed(String securityToken);
}
