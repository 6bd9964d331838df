package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * What every screen of a small flow does: set itself up, close the flow as done, and go back a step.
 */
public interface BaseView extends MvpView {

    void initView();

    void finishWithSuccess();

    void navigateUp();
}
