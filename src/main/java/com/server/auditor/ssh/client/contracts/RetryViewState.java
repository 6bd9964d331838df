/*
 * Moxy view state for RetryView that queues each call as a ViewCommand and forwards it to attached
 * views. Each method files its command with viewCommands, delivers it to every attached view, then
 * runs the after-delivery step. If no view is attached it returns early, so the command waits in
 * the queue for Moxy to replay it through apply() on attach.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class RetryViewState extends MvpViewState<RetryView> implements RetryView {

    /**
     * AddToEndSingleStrategy keeps only the newest InitViewCommand and leaves it queued after
     * delivery, so every view that attaches later is initialised again.
     */
    public class InitViewCommand extends ViewCommand<RetryView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RetryView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        // Skipping afterApply leaves the command queued for the next view to attach.
        if (hasNotView()) return;

        for (RetryView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot: removed after its first delivery, so a recreated view is not sent back again.
     */
    public class NavigateBackCommand extends ViewCommand<RetryView> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RetryView mvpView) {
            mvpView.navigateBack();
        }
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RetryView view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a queued retry reaches exactly one attach cycle and is not repeated when a view
     * reattaches.
     */
    public class RetryLastRequestCommand extends ViewCommand<RetryView> {

        RetryLastRequestCommand() {
            super("retryLastRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RetryView mvpView) {
            mvpView.retryLastRequest();
        }
    }

    @Override
    public void retryLastRequest() {
        RetryLastRequestCommand command = new RetryLastRequestCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RetryView view : views) {
            view.retryLastRequest();
        }

        viewCommands.afterApply(command);
    }
}
