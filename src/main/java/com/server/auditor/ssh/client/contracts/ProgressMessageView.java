/*
 * Moxy view contract that shows a progress count for a sync type, or hides it.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ProgressMessageView extends MvpView {

    void showProgressCount(int syncType);

    void hideProgress();
}
