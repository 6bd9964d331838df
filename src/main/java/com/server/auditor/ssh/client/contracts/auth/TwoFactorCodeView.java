package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.MvpView;

/**
 * View of the two-factor code step of a sign-in. Errors the step cannot show itself go back to
 * the password step under it (showLoginError, then enableInput closes this step).
 */
public interface TwoFactorCodeView extends MvpView {

    /**
     * First attach: the code field takes the focus and the keyboard.
     */
    void setupView();

    /**
     * Every attach: the listeners of the code field and buttons are bound.
     */
    void showCodeInput();

    void showProgress();

    void hideProgress();

    /**
     * error: null hides the error.
     */
    void showCodeError(String error);

    void showGenericError();

    /**
     * Closes this step and returns to the password step.
     */
    void enableInput();

    /**
     * Hands the error to the password step under this one.
     */
    void showLoginError(LoginErrorContainer errorModel);

    void showEmptyCodeError();

    /**
     * No connection to the server.
     */
    void hideConnectionProgress();

    void setSubmitEnabled(boolean enabled);

    void onLoginSuccess();

    /**
     * Opens the e-mail verification step.
     */
    void showAuthDetails(AuthenticationModel authenticationModel, String encodedPassword);

    void showInvalidOtpError();

    void showMessage(String message);
}
