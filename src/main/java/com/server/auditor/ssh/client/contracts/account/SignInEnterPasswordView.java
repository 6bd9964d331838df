package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;

import moxy.MvpView;

/**
 * View of the sign-in password step: the account's e-mail as title, the password field with its
 * error, and the steps that follow (two-factor code, e-mail verification, forgotten password).
 */
public interface SignInEnterPasswordView extends MvpView {

    /**
     * First attach: the password field takes the focus and the keyboard.
     */
    void initForm();

    /**
     * Every attach: the listeners of the form are bound.
     */
    void initView();

    void setEmailVisible(boolean visible);

    void setSsoVisible(boolean visible);

    void setTitle(String email);

    void hideKeyboard();

    /**
     * passwordError: null hides the error.
     */
    void showPasswordError(ConnectionInfo passwordError);

    void setSignInEnabled(boolean enabled);

    /**
     * Asks to confirm signing out of the account stored on this device.
     */
    void showPasswordPrompt();

    /**
     * Opens the forgotten-password step.
     */
    void showForm(int authMode, AuthenticationModel authenticationModel, boolean ssoAllowed, boolean passwordRequired);

    void resetPasswordField();

    void showNoConnection();

    void showProgress();

    void hideProgress();

    /**
     * Signed in: the flow ends.
     */
    void navigateForward();

    /**
     * The account asks for a two-factor code: opens the code step.
     */
    void showEmailAuthyTokenError(EmailAuthentication emailAuthentication, String encodedPassword);

    void showGenericError();

    /**
     * Opens the e-mail verification step.
     */
    void showCredentials(AuthenticationModel authenticationModel, String encodedPassword);

    /**
     * throttleMessage: why sign-in is held back; null shows the password field again.
     */
    void showErrorDialog(ConnectionInfo throttleMessage);

    void navigateBack();

    void onPasswordResetSent();

    void showError(String errorMessage);
}
