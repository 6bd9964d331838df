/*
 * Moxy view contract to refresh content, set up the screen, and close it.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface NamedActionsView extends MvpView {

    void refreshContent();

    void initView();

    void close();

}
