/*
 * Declares three view callbacks with no arguments, no state and no required order.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SimpleActionView2 extends MvpView {

    void initView();

    void showLoading();

    void navigateBack();
}
