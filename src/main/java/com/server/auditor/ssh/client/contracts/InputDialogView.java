package com.server.auditor.ssh.client.contracts;

/**
 * A dialog of one input field with a confirm button; its commands are kept by InputDialogViewState.
 */
public interface InputDialogView extends BaseView {

    void showKeyboard();

    void showProgressDialog();

    void hideProgressDialog();

    void updateInputFieldError(String errorMessage);

    void updateConfirmButtonState(boolean enabled);
}
