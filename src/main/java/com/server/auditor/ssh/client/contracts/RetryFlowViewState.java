/*
 * Queues and forwards the retry-flow view calls so a presenter can make them while no view is
 * attached. Each method gives its command to the queue strategy in beforeApply, returns early with
 * no view attached, otherwise calls every attached view and then afterApply. retryLastRequest and
 * closeFlow are one-shot: queued until delivered, then removed. initView uses
 * AddToEndSingleStrategy, so only the latest call stays queued and each newly attached view is set
 * up again.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class RetryFlowViewState extends MvpViewState<com.server.auditor.ssh.client.contracts.RetryFlowStateView> implements com.server.auditor.ssh.client.contracts.RetryFlowStateView {

    @Override
    public void retryLastRequest() {
        com.server.auditor.ssh.client.contracts.RetryFlowViewState.RetryLastRequestCommand retryLastRequestCommand = new com.server.auditor.ssh.client.contracts.RetryFlowViewState.RetryLastRequestCommand();
        // Queued before the view check, so a retry requested while detached runs when a view
        // attaches.
        this.viewCommands.beforeApply(retryLastRequestCommand);

        // Returning skips afterApply, which keeps the one-shot command waiting in the queue.
        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.RetryFlowStateView view : this.views) {
            view.retryLastRequest();
        }

        // Removing the delivered command stops a later attach from retrying the request a second
        // time.
        this.viewCommands.afterApply(retryLastRequestCommand);
    }

    @Override
    public void closeFlow() {
        com.server.auditor.ssh.client.contracts.RetryFlowViewState.CloseFlowCommand closeFlowCommand = new com.server.auditor.ssh.client.contracts.RetryFlowViewState.CloseFlowCommand();
        // One-shot, so the flow is closed once even if a view attaches more than once afterwards.
        this.viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.RetryFlowStateView view : this.views) {
            view.closeFlow();
        }

        this.viewCommands.afterApply(closeFlowCommand);
    }

    @Override
    public void initView() {
        com.server.auditor.ssh.client.contracts.RetryFlowViewState.InitViewCommand initViewCommand = new com.server.auditor.ssh.client.contracts.RetryFlowViewState.InitViewCommand();
        // Replaces any queued InitViewCommand with this one, so repeated calls leave at most one
        // in the queue.
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.RetryFlowStateView view : this.views) {
            view.initView();
        }

        // afterApply keeps initView queued under this strategy, so it is replayed to each view
        // that attaches.
        this.viewCommands.afterApply(initViewCommand);
    }

    /**
     * Replays retryLastRequest; OneExecutionStateStrategy removes it after delivery.
     */
    public class RetryLastRequestCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.RetryFlowStateView> {

        RetryLastRequestCommand() {
            super("retryLastRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.RetryFlowStateView mvpView) {
            mvpView.retryLastRequest();
        }
    }

    /**
     * initView command kept in the queue for replay to every newly attached view.
     */
    public class InitViewCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.RetryFlowStateView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.RetryFlowStateView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * closeFlow command removed from the queue once delivered.
     */
    public class CloseFlowCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.RetryFlowStateView> {

        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.RetryFlowStateView mvpView) {
            mvpView.closeFlow();
        }
    }
}
