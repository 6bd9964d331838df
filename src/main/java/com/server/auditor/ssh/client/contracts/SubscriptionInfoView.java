/*
 * Moxy view contract: set up with subscription period data, start an animation, and close with a
 * result code.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo;

import moxy.MvpView;

public interface SubscriptionInfoView extends MvpView {
    void closeFlow(int resultCode);

    void initViews(SubscriptionPeriodInfo subscriptionPeriodInfo);

    void startAnimation();
}
