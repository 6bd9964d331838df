/*
 * Turns each ProgressView call into a Moxy command, so a view that attaches later still receives
 * it. Each override queues the command, forwards the call to every attached view, then lets the
 * command's strategy settle it. close() stays queued and is replayed to later views, while
 * showSaved() is delivered once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class FlowViewState2 extends MvpViewState<ProgressView> implements ProgressView {
    @Override
    public void close() {
        FlowInitViewCommand initViewCommand = new FlowInitViewCommand();
        // The command is queued before the view check, so if no view is attached it waits and is
        // applied when one attaches.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgressView view : views) {
            view.close();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showSaved() {
        FlowCloseCommand closeFlowCommand = new FlowCloseCommand();
        viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgressView view : views) {
            view.showSaved();
        }

        // OneExecutionStateStrategy drops the command here once it has been delivered. The early
        // return above skips this step, so the command stays queued for the next view.
        viewCommands.afterApply(closeFlowCommand);
    }

    public class FlowInitViewCommand extends ViewCommand<ProgressView> {
        FlowInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProgressView mvpView) {
            mvpView.close();
        }
    }

    public class FlowCloseCommand extends ViewCommand<ProgressView> {
        FlowCloseCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProgressView mvpView) {
            mvpView.showSaved();
        }
    }
}
