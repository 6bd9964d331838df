/*
 * Moxy view state for ProDeactivatedView that records each call as a ViewCommand before forwarding
 * it to every attached view. initView stays queued under AddToEndSingleStrategy and is replayed
 * whenever a view attaches. The four navigation and close calls use OneExecutionStateStrategy.
 * Each runs once, at once if a view is attached or else on the next attach, and then leaves the
 * queue.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ProDeactivatedViewState extends MvpViewState<ProDeactivatedView> implements ProDeactivatedView {

    /**
     * Calling this while detached queues the navigation. It runs when a view attaches and is then
     * removed, so attaching again does not repeat it.
     */
    @Override
    public void navigateToProSuccessfullyDeactivatedScreen() {
        ProDeactivatedNavigateSuccessCommand command = new ProDeactivatedNavigateSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProDeactivatedView task : views) task.navigateToProSuccessfullyDeactivatedScreen();
        viewCommands.afterApply(command);
    }

    /**
     * Replayed on every attach; calling it twice keeps a single entry in the queue rather than
     * two.
     */
    @Override
    public void initView() {
        ProDeactivatedInitViewCommand command = new ProDeactivatedInitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProDeactivatedView task : views) task.initView();
        viewCommands.afterApply(command);
    }

    /**
     * beforeApply has already queued the command when no view exists, which is why the early
     * return does not lose a back navigation.
     */
    @Override
    public void navigateBack() {
        ProDeactivatedNavigateBackCommand command = new ProDeactivatedNavigateBackCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProDeactivatedView task : views) task.navigateBack();
        viewCommands.afterApply(command);
    }

    /**
     * Like the navigation calls, a close request outlasts a moment with no views and runs once per
     * call.
     */
    @Override
    public void closeFlow() {
        ProDeactivatedCloseFlowCommand command = new ProDeactivatedCloseFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProDeactivatedView task : views) task.closeFlow();
        viewCommands.afterApply(command);
    }

    /**
     * Also one-shot: two calls made before a view attaches queue two commands, and both run on
     * attach.
     */
    @Override
    public void navigateToRequestExtensionScreen() {
        ProDeactivatedNavigateRequestExtensionCommand command = new ProDeactivatedNavigateRequestExtensionCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ProDeactivatedView task : views) task.navigateToRequestExtensionScreen();
        viewCommands.afterApply(command);
    }

    /**
     * Built only by initView. Its strategy keeps it queued after apply, so later views receive it
     * too.
     */
    public class ProDeactivatedInitViewCommand extends ViewCommand<ProDeactivatedView> {
        ProDeactivatedInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProDeactivatedView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * One-shot command: the strategy drops it in afterApply once a view has run it.
     */
    public class ProDeactivatedNavigateSuccessCommand extends ViewCommand<ProDeactivatedView> {
        ProDeactivatedNavigateSuccessCommand() {
            super("navigateToProSuccessfullyDeactivatedScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProDeactivatedView mvpView) {
            mvpView.navigateToProSuccessfullyDeactivatedScreen();
        }
    }

    public class ProDeactivatedNavigateBackCommand extends ViewCommand<ProDeactivatedView> {
        ProDeactivatedNavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProDeactivatedView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class ProDeactivatedCloseFlowCommand extends ViewCommand<ProDeactivatedView> {
        ProDeactivatedCloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProDeactivatedView mvpView) {
            mvpView.closeFlow();
        }
    }

    public class ProDeactivatedNavigateRequestExtensionCommand extends ViewCommand<ProDeactivatedView> {
        ProDeactivatedNavigateRequestExtensionCommand() {
            super("navigateToRequestExtensionScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ProDeactivatedView mvpView) {
            mvpView.navigateToRequestExtensionScreen();
        }
    }
}
