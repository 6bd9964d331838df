/*
 * Moxy view contract for an upgrade flow, with separate setup for teammates and for the team
 * owner.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface UpgradeFlowView extends MvpView {

    void navigateUp();

    void requestUpgrade();

    void initView();

    void initViewsForTeammates();

    void initViewsForTeamOwner();

    void runUpgrade();
}
