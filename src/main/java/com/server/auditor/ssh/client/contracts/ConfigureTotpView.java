package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * The authenticator app step: the secret to add to the app, then a current code from it to turn two-factor on.
 */
public interface ConfigureTotpView extends MvpView {
    void showSecret(String secret, String email, String issuer);

    void showProgress();

    void hideProgress();

    void setEnableButtonEnabled(boolean enabled);

    /** A null message hides the error. */
    void showError(String message);

    void closeEnabled();
}
