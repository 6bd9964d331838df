package com.server.auditor.ssh.client.contracts.account;

import moxy.MvpView;

/**
 * View of the sign-up password step: the password with its strength, suggestion and breach
 * check, and the checks the server asks for before the account is made.
 */
public interface SignUpEnterPasswordView extends MvpView {

    /**
     * Every attach: the listeners of the form are bound.
     */
    void onSetupListeners();

    void showKeyboardIfPortrait();

    void setContinueEnabled(boolean enabled);

    void setPasswordStrength(int strength);

    void setSuggestionVisible(boolean visible);

    void showSuggestion(String suggestion);

    void setWarningVisible(boolean visible);

    void showWarning(String warning);

    void setCheckBreachVisible(boolean visible);

    void setPasswordProgressVisible(boolean visible);

    void showPasswordNotPwned();

    void showPasswordBreached();

    void showHibpError();

    /**
     * error: null hides the error.
     */
    void showFieldError(String error);

    void clearPasswordField();

    void showProcessingDialogIfNeeded();

    void hideProcessingDialog();

    void startRecaptcha();

    void checkGooglePlayServices();

    void resolveGooglePlayError();

    void requestIntegrityToken2(String playIntegrityNonce);

    void showExistingAccountDialog();

    void navigateToSignInChooser(int actionType, boolean isNewAccount, boolean isPasswordRequired);

    void navigateBack();

    void finishWithResult(int resultCode);

    /**
     * errorMessage: a string resource, null for the generic text.
     */
    void showErrorDialog(Integer errorMessage);

    void showSnackbar(String errorMessage);

    void showInternetAvailable();

    void showGenericError();

    void showUnexpectedError();
}
