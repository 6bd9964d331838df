/*
 * Moxy view contract with two calls: initialise the view and navigate up.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface NavigationView3 extends MvpView {

    void navigateUp();

    void initView();
}
