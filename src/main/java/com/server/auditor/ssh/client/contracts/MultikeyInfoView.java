/*
 * Calls a multikey info screen handles: open details, initialize, navigate up.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface MultikeyInfoView extends MvpView {

    void showMoreAboutMultikey();

    void initView();

    void navigateUp();
}
