/*
 * Moxy view state that implements ConfirmationView2 by turning each of its four calls into a
 * ViewCommand, queueing it through viewCommands and forwarding it to every attached view. Only
 * initView is replayable. closeFlow, navigateToChoosePlanScreen and openSupportSitePage use
 * OneExecutionStateStrategy, so each runs once, either at once or on the next attach, and is then
 * removed.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ChoosePlanViewState extends MvpViewState<ConfirmationView2> implements ConfirmationView2 {

    /**
     * Under AddToEndSingleStrategy, a repeated call leaves one initView entry, at the end of the
     * queue.
     */
    @Override
    public void initView() {
        ChoosePlanInitViewCommand command = new ChoosePlanInitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ConfirmationView2 task : views) task.initView();
        viewCommands.afterApply(command);
    }

    /**
     * Closing is deferred the same way; repeated calls queue separate commands, and each runs
     * once.
     */
    @Override
    public void closeFlow() {
        ChoosePlanCloseFlowCommand command = new ChoosePlanCloseFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ConfirmationView2 task : views) task.closeFlow();
        viewCommands.afterApply(command);
    }

    /**
     * Queued before the view check, so a navigation requested while no view is attached still
     * happens once a view attaches.
     */
    @Override
    public void navigateToChoosePlanScreen() {
        ChoosePlanNavigateCommand command = new ChoosePlanNavigateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ConfirmationView2 task : views) task.navigateToChoosePlanScreen();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: the support page opens once per call and does not reopen when a view reattaches.
     */
    @Override
    public void openSupportSitePage() {
        ChoosePlanOpenSupportCommand command = new ChoosePlanOpenSupportCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ConfirmationView2 task : views) task.openSupportSitePage();
        viewCommands.afterApply(command);
    }

    public class ChoosePlanInitViewCommand extends ViewCommand<ConfirmationView2> {
        ChoosePlanInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ConfirmationView2 mvpView) {
            mvpView.initView();
        }
    }

    public class ChoosePlanNavigateCommand extends ViewCommand<ConfirmationView2> {
        ChoosePlanNavigateCommand() {
            super("navigateToChoosePlanScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ConfirmationView2 mvpView) {
            mvpView.navigateToChoosePlanScreen();
        }
    }

    public class ChoosePlanCloseFlowCommand extends ViewCommand<ConfirmationView2> {
        ChoosePlanCloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ConfirmationView2 mvpView) {
            mvpView.closeFlow();
        }
    }

    public class ChoosePlanOpenSupportCommand extends ViewCommand<ConfirmationView2> {
        ChoosePlanOpenSupportCommand() {
            super("openSupportSitePage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ConfirmationView2 mvpView) {
            mvpView.openSupportSitePage();
        }
    }
}
