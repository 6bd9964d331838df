/*
 * Moxy view contract to initialise, retry the last request, or close a flow.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface RetryFlowView extends MvpView {

    void closeFlow();

    void retryLastRequest();

    void initView();
}
