/*
 * Moxy view contract with one setup call and one navigation call.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface TeamPresenceView extends MvpView {

    void navigateToTeamPresenceScreen();

    void initView();
}
