/*
 * Commands a billing-site screen can receive: open a page, initialize, close.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface BillingSiteView extends MvpView {

    void openBillingSitePage(String url);

    void initView();

    void closeFlow();
}
