/*
 * Moxy view contract for a text-input screen: loading indicator, messages, errors and closing.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface TextInputView extends MvpView {
    void showMessage(String params);

    void hideLoading();

    void showLoading();

    void closeFlow();

    void showError(String errorMessage);
}
