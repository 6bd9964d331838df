package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;

import moxy.MvpView;

/**
 * View of the e-mail step that starts signing in again after the session ended: the e-mail,
 * the next step (password or enterprise sign-on) and signing out instead.
 */
public interface MasterPasswordEnterEmailView extends MvpView {

    /**
     * Every attach: the listeners of the form are bound.
     */
    void onViewReady();

    void setEmail(String email);

    void showKeyboard();

    void hideKeyboard();

    void setLoginEnabled(boolean value);

    /**
     * Error label under the e-mail; null hides it.
     */
    void showHelpDialog(ConnectionInfo connectionInfo);

    void showErrorText(ConnectionInfo connectionInfo);

    void showProgress();

    void hideProgress();

    void navigateToEnterPassword(AuthenticationModel authenticationModel);

    void openSsoUrl(String url);

    void showRecaptcha();

    void navigateToLogoutFlow();

    void onFinishFlow();

    /**
     * time: seconds until the next try.
     */
    void showThrottledError(int time);

    void showEnterpriseUserNotExist();

    void showEnterpriseUserNotMigrated();

    void showInternetAvailable();

    void showGenericError();

    void showUnexpectedError();

    void showMessage(String errorMessage);
}
