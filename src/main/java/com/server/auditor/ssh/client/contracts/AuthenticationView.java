/*
 * Declares what a presenter asks of a sign-in and sign-up screen. It switches between the login,
 * registration, sign-up, verification, welcome, forgot-password, two-factor and email forms, shows
 * progress and enables submit. It reports errors either generally or for one field. As a Moxy
 * MvpView, these calls reach the screen through Moxy's view state rather than a direct reference.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

public interface AuthenticationView extends MvpView {

    void showLoginForm();
    void showRegistration();
    void showSignUpForm();
    void showVerification();
    void setSubmitEnabled(boolean state);

    void showWelcome();
    void showForgotPassword();
    void showAttemptsLeft(Integer integer);

    /**
     * The model and an error message arrive together, so one call can refill the form and show why
     * the last attempt failed.
     */
    void showAuthModel(AuthenticationModel model, String errorMessage);
    void clearPassword();
    void showAuthProgress();
    void hideAuthProgress();
    void showAuthInfo(ConnectionInfo connectionInfo);
    void setRememberChecked(boolean isChecked);
    void showTwoFactor();

    void hideAuthForm();
    void showEmailAuth(EmailAuthentication emailAuthentication, String errorMessage);

    void showAuthError(String errorMessage);
    void showUsernameError(String errorMessage);
    void showEmailError(String errorMessage);
    void showTokenError(String errorMessage);
    void showPasswordError(String errorMessage);

    void showEmailHint(String nickname);
}
