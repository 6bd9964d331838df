/*
 * Declares the view calls for a screen that can init, go back or retry its last request.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface RetryView extends MvpView {

    void initView();

    void navigateBack();

    void retryLastRequest();
}
