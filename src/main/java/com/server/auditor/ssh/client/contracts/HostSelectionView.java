/*
 * Lets a presenter set the title and subtitle, stop progress, and offer start or retry actions.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface HostSelectionView extends MvpView {
    void hideProgress();

    void showRetry();

    void showStart();

    void showSubtitle(String subtitle);

    void showTitle(String title);
}
