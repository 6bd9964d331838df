/*
 * Queues SecureSyncFlowView calls through Moxy so the flow host receives them even while it has no
 * attached view. Every method wraps the call in a command, queues it via beforeApply, invokes each
 * attached view and then calls afterApply. Both navigation calls and finishFlow are one-shot, so
 * none is repeated on reattach, while initView keeps its latest copy for replay.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SecureSyncFlowViewState
        extends MvpViewState<SecureSyncFlowView>
        implements SecureSyncFlowView {

    @Override
    public void navigateToSecureSyncSetupScreen() {
        NavigateToSecureSyncSetupScreenCommand command = new NavigateToSecureSyncSetupScreenCommand();
        viewCommands.beforeApply(command);
        // The early return leaves the command queued by beforeApply, so a navigation requested
        // while detached happens on the next attach.
        if (hasNotView()) {
            return;
        }
        for (SecureSyncFlowView view : views) {
            view.navigateToSecureSyncSetupScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToSecureVaultScreen() {
        NavigateToSecureVaultScreenCommand command = new NavigateToSecureVaultScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncFlowView view : views) {
            view.navigateToSecureVaultScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncFlowView view : views) {
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishFlow() {
        FinishFlowCommand command = new FinishFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncFlowView view : views) {
            view.finishFlow();
        }
        viewCommands.afterApply(command);
    }


    public class NavigateToSecureSyncSetupScreenCommand
            extends ViewCommand<SecureSyncFlowView> {
        NavigateToSecureSyncSetupScreenCommand() {
            super("navigateToSecureSyncSetupScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SecureSyncFlowView mvpView) {
            mvpView.navigateToSecureSyncSetupScreen();
        }
    }


    public class NavigateToSecureVaultScreenCommand
            extends ViewCommand<SecureSyncFlowView> {
        NavigateToSecureVaultScreenCommand() {
            super("navigateToSecureVaultScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SecureSyncFlowView mvpView) {
            mvpView.navigateToSecureVaultScreen();
        }
    }


    /**
     * AddToEndSingleStrategy drops any earlier InitViewCommand before adding this one, so the
     * queue holds at most one.
     */
    public class InitViewCommand
            extends ViewCommand<SecureSyncFlowView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SecureSyncFlowView mvpView) {
            mvpView.initView();
        }
    }


    /**
     * One-shot strategy: after apply, afterApply removes the command so a later view does not
     * finish again.
     */
    public class FinishFlowCommand
            extends ViewCommand<SecureSyncFlowView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SecureSyncFlowView mvpView) {
            mvpView.finishFlow();
        }
    }
}
