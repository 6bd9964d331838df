/*
 * Moxy view state for ProgressMessageView that records its two calls as commands before forwarding
 * them to every attached view. initViews is replayable and is applied again to each view that
 * attaches later. closeFlow carries its result code and is one-shot, so it is removed from the
 * queue once a view has run it.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ClosableFlowViewState extends MvpViewState<ProgressMessageView> implements ProgressMessageView {

    /**
     * A close requested with no view attached waits in the queue and is delivered, with the same
     * result code, on the next attach.
     */
    @Override
    public void closeFlow(int resultCode) {
        ClosableFlowCloseCommand command = new ClosableFlowCloseCommand(resultCode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProgressMessageView task : views) task.closeFlow(resultCode);
        viewCommands.afterApply(command);
    }

    /**
     * Each later attach replays this setup call.
     */
    @Override
    public void initViews() {
        ClosableFlowInitViewsCommand command = new ClosableFlowInitViewsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProgressMessageView task : views) task.initViews();
        viewCommands.afterApply(command);
    }

    public class ClosableFlowInitViewsCommand extends ViewCommand<ProgressMessageView> {
        ClosableFlowInitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProgressMessageView mvpView) {
            mvpView.initViews();
        }
    }

    public class ClosableFlowCloseCommand extends ViewCommand<ProgressMessageView> {
        public final int resultCode;

        ClosableFlowCloseCommand(int resultCode) {
            super("closeFlow", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(ProgressMessageView mvpView) {
            mvpView.closeFlow(resultCode);
        }
    }
}
