/*
 * Declares four view callbacks with no arguments, which FlowViewState records and forwards.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface FlowView extends MvpView {

    void initView();

    void navigateBack();

    void closeFlow();

    void navigateToChoosePlanScreen();

}
