/*
 * Declares the feedback shown during a biometric prompt: attempt count, success, failure,
 * cancellation, help and closing the dialog.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys;

import moxy.MvpView;

public interface BiometricProgressView extends MvpView {

    void showAttempts(int attemptsCount);

    void showSuccess();

    void showFailure();

    void showCancelled();

    void showHelp();

    void hideDialog();
}
