/*
 * Declares what a screen with a primary and a secondary ProgressButton must support, from showing
 * progress and errors to hiding the keyboard and navigating back.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.widget.ProgressButton;

import moxy.MvpView;

public interface ButtonStateView extends MvpView {

    void initView();

    void navigateBack();

    void setPrimaryButtonState(ProgressButton.ButtonState buttonState);

    void setSecondaryButtonState(ProgressButton.ButtonState buttonState);

    void showProgress();

    void hideProgress();

    void showContent();

    void hideKeyboard();

    void showErrorMessage(String errorMessage);

    void clearErrors();
}
