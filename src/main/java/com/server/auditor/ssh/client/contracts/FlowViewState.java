/*
 * Moxy view state that implements FlowView. Each call is wrapped in a command, recorded in the
 * shared viewCommands queue, forwarded to every attached view and then marked as applied. Each
 * nested command carries the strategy that decides whether it is replayed to views that attach
 * later: initView is kept, and the three navigation calls run once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class FlowViewState extends MvpViewState<FlowView> implements FlowView {


    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // beforeApply runs the command's strategy on the queue first, so the call is recorded even
        // when no view is attached.
        viewCommands.beforeApply(initViewCommand);

        // With no view attached, the method returns before afterApply, so a one-shot command stays
        // queued and is delivered to the next view that attaches.
        if (hasNotView()) {
            return;
        }

        for (FlowView view : views) {
            view.initView();
        }

        // afterApply lets a one-shot strategy remove the command once it has been delivered.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand navigateBackCommand = new NavigateBackCommand();
        viewCommands.beforeApply(navigateBackCommand);

        if (hasNotView()) {
            return;
        }

        for (FlowView view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(navigateBackCommand);
    }

    @Override
    public void closeFlow() {
        CloseFlowCommand closeFlowCommand = new CloseFlowCommand();
        viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (FlowView view : views) {
            view.closeFlow();
        }

        viewCommands.afterApply(closeFlowCommand);
    }

    @Override
    public void navigateToChoosePlanScreen() {
        NavigateToChoosePlanScreenCommand navigateToChoosePlanScreenCommand = new NavigateToChoosePlanScreenCommand();
        viewCommands.beforeApply(navigateToChoosePlanScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (FlowView view : views) {
            view.navigateToChoosePlanScreen();
        }

        viewCommands.afterApply(navigateToChoosePlanScreenCommand);
    }

    public class InitViewCommand extends ViewCommand<FlowView> {
        InitViewCommand() {
            // AddToEndSingleStrategy replaces any earlier initView in the queue, so a view that
            // reattaches receives it exactly once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FlowView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateBackCommand extends ViewCommand<FlowView> {
        NavigateBackCommand() {
            // OneExecutionStateStrategy stops this navigation from repeating each time a view
            // reattaches, for example after a configuration change.
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(FlowView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class CloseFlowCommand extends ViewCommand<FlowView> {
        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(FlowView mvpView) {
            mvpView.closeFlow();
        }
    }

    public class NavigateToChoosePlanScreenCommand extends ViewCommand<FlowView> {
        NavigateToChoosePlanScreenCommand() {
            super("navigateToChoosePlanScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(FlowView mvpView) {
            mvpView.navigateToChoosePlanScreen();
        }
    }
}
