package com.server.auditor.ssh.client.contracts;

/**
 * Change-password view; members of BaseView such as initView, finishWithSuccess and navigateUp are
 * implemented by ChangePasswordViewState.
 */
public interface ChangePasswordView extends BaseView {

    /**
     * Shows an error snack bar with the given message
     */
    void showErrorSnackBar(String message);

    /**
     * Shows that user provides empty token
     */
    void showEmptyTokenError();

    /**
     * Shows error that request to change password function was failed
     */
    void showChangePasswordError();

    /**
     * Shows error that request to change password function was failed
     * Bad request
     */
    void showBadRequestError();

    /**
     * Shows error that user has no access to change password
     */
    void showChangePasswordBlocked();

    /**
     * Shows an unexpected error
     */
    void showUnexpectedError();

    /**
     * Show network troubles
     */
    void showNetworkError();

    /**
     * Shows that requests are throttled
     */
    void showThrottlingError(int time);

    /**
     * Shows keyboard for user
     */
    void showKeyboard();

    /**
     * Callers pair this with hideProgressDialog; both are one-shot commands and neither is kept
     * for replay.
     */
    void showProgressDialog();

    void hideProgressDialog();

    /**
     * The error text is passed as given; a null or empty value reaches the view unchanged.
     */
    void updateInputFieldError(String error);

    void updateConfirmButtonState(boolean enabled);
}
