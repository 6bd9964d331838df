/*
 * Moxy view contract with just a view setup call and a proceed call.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface SimpleContractView extends MvpView {
    void initView();

    void proceed();
}
