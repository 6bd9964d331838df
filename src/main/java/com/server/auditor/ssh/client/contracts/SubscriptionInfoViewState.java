/*
 * Moxy view state for SubscriptionInfoView that records each call as a ViewCommand and forwards it
 * to all attached views. initViews and startAnimation both use AddToEndSingleStrategy, so the
 * latest of each, with its captured data, is replayed to any view that attaches later. closeFlow
 * is one-shot and leaves the queue once a view has run it.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.SubscriptionPeriodInfo;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SubscriptionInfoViewState extends MvpViewState<SubscriptionInfoView> implements SubscriptionInfoView {

    /**
     * A close requested with no view attached is kept and delivered once, with its result code,
     * when a view attaches.
     */
    @Override
    public void closeFlow(int resultCode) {
        SubscriptionInfoCloseFlowCommand command = new SubscriptionInfoCloseFlowCommand(resultCode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SubscriptionInfoView task : views) task.closeFlow(resultCode);
        viewCommands.afterApply(command);
    }

    /**
     * The period info is stored in the command, so a view attached after this call is built from
     * the same object. A newer call replaces the queued one.
     */
    @Override
    public void initViews(SubscriptionPeriodInfo subscriptionPeriodInfo) {
        SubscriptionInfoInitViewsCommand command = new SubscriptionInfoInitViewsCommand(subscriptionPeriodInfo);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SubscriptionInfoView task : views) task.initViews(subscriptionPeriodInfo);
        viewCommands.afterApply(command);
    }

    /**
     * Because it is replayable, the animation start is applied again to each newly attached view,
     * not only to the views present now.
     */
    @Override
    public void startAnimation() {
        SubscriptionInfoStartAnimationCommand command = new SubscriptionInfoStartAnimationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SubscriptionInfoView task : views) task.startAnimation();
        viewCommands.afterApply(command);
    }

    public class SubscriptionInfoInitViewsCommand extends ViewCommand<SubscriptionInfoView> {
        public final SubscriptionPeriodInfo subscriptionPeriodInfo;

        SubscriptionInfoInitViewsCommand(SubscriptionPeriodInfo subscriptionPeriodInfo) {
            super("initViews", AddToEndSingleStrategy.class);
            this.subscriptionPeriodInfo = subscriptionPeriodInfo;
        }

        @Override
        public void apply(SubscriptionInfoView mvpView) {
            mvpView.initViews(subscriptionPeriodInfo);
        }
    }

    public class SubscriptionInfoStartAnimationCommand extends ViewCommand<SubscriptionInfoView> {
        SubscriptionInfoStartAnimationCommand() {
            super("startAnimation", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionInfoView mvpView) {
            mvpView.startAnimation();
        }
    }

    public class SubscriptionInfoCloseFlowCommand extends ViewCommand<SubscriptionInfoView> {
        public final int resultCode;

        SubscriptionInfoCloseFlowCommand(int resultCode) {
            super("closeFlow", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(SubscriptionInfoView mvpView) {
            mvpView.closeFlow(resultCode);
        }
    }
}
