/*
 * Three navigation requests a presenter sends; NavigationViewState relays them to views.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface NavigationView2 extends MvpView {
    void initView();
    void navigateBack();
    void retryLastRequest();
}
