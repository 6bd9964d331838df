/*
 * Moxy view contract for a flow that can retry its last request or close.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface RetryFlowStateView extends MvpView {

    void retryLastRequest();

    void closeFlow();

    void initView();
}
