package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * The phone number step of two-factor by phone (Authy): the number, the progress of its registration and
 * how it ended.
 */
public interface EnterPhoneNumberTwoFactorAuthView extends MvpView {
    void initView();

    void showPhoneInput();

    void showProgress();

    void hideProgress();

    void showSuccess();

    void showError(String message);

    /** The registration could not reach the server: the user may cancel or try again. */
    void showCancel();

    /** The registration was refused in an unexpected way: the user may skip this provider. */
    void showSkip();
}
