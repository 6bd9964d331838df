/*
 * Moxy view state implementing RetryFlowView. Each of its three calls is wrapped in a command,
 * queued through viewCommands and forwarded to every attached view. initView stays queued for
 * replay to views that attach later, while closeFlow and retryLastRequest run once and then leave
 * the queue.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class RetryRequestViewState extends MvpViewState<RetryFlowView> implements RetryFlowView {

    @Override
    public void initView() {
        RetryRequestInitViewCommand command = new RetryRequestInitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RetryFlowView task : views) task.initView();
        viewCommands.afterApply(command);
    }

    /**
     * Deferred in the same way as retryLastRequest: queued first, run on attach, then removed.
     */
    @Override
    public void closeFlow() {
        RetryRequestCloseFlowCommand command = new RetryRequestCloseFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RetryFlowView task : views) task.closeFlow();
        viewCommands.afterApply(command);
    }

    /**
     * Retry is one-shot, so a reattached view does not repeat the request. If no view is attached,
     * the retry waits in the queue until one is.
     */
    @Override
    public void retryLastRequest() {
        RetryRequestRetryCommand command = new RetryRequestRetryCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RetryFlowView task : views) task.retryLastRequest();
        viewCommands.afterApply(command);
    }

    /**
     * Replayable: it stays queued after being applied.
     */
    public class RetryRequestInitViewCommand extends ViewCommand<RetryFlowView> {
        RetryRequestInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RetryFlowView mvpView) {
            mvpView.initView();
        }
    }

    public class RetryRequestCloseFlowCommand extends ViewCommand<RetryFlowView> {
        RetryRequestCloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RetryFlowView mvpView) {
            mvpView.closeFlow();
        }
    }

    public class RetryRequestRetryCommand extends ViewCommand<RetryFlowView> {
        RetryRequestRetryCommand() {
            super("retryLastRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RetryFlowView mvpView) {
            mvpView.retryLastRequest();
        }
    }
}
