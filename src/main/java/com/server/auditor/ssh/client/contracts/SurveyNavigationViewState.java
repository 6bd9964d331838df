/*
 * Moxy view state for a SimpleActionView2 screen with three calls: showLoading, initView and
 * navigateBack. Each call is queued through its strategy, forwarded to every attached view, and
 * then released. initView is kept as one replayable copy, and the other two run once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SurveyNavigationViewState extends MvpViewState<SimpleActionView2>
        implements SimpleActionView2 {

    @Override
    public void showLoading() {
        // showLoading is wrapped in NavigateToSurveyScreenCommand, whose apply calls showLoading
        // again on replay. The class and tag do not change which view method runs.
        NavigateToSurveyScreenCommand navigateToSurveyScreenCommand = new NavigateToSurveyScreenCommand();
        viewCommands.beforeApply(navigateToSurveyScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SimpleActionView2 view : views) {
            view.showLoading();
        }

        viewCommands.afterApply(navigateToSurveyScreenCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (SimpleActionView2 view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand navigateBackCommand = new NavigateBackCommand();
        viewCommands.beforeApply(navigateBackCommand);

        if (hasNotView()) {
            return;
        }

        for (SimpleActionView2 view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(navigateBackCommand);
    }

    /**
     * One-execution, so a loading request made while detached is shown once on attach and then
     * dropped.
     */
    public class NavigateToSurveyScreenCommand extends ViewCommand<SimpleActionView2> {
        NavigateToSurveyScreenCommand() {
            super("navigateToSurveyScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SimpleActionView2 view) {
            view.showLoading();
        }
    }

    /**
     * Kept one at a time and replayed to each newly attached view.
     */
    public class InitViewCommand extends ViewCommand<SimpleActionView2> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SimpleActionView2 view) {
            view.initView();
        }
    }

    /**
     * Back navigation runs once and is not replayed.
     */
    public class NavigateBackCommand extends ViewCommand<SimpleActionView2> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SimpleActionView2 view) {
            view.navigateBack();
        }
    }
}
