/*
 * Queues MultikeyInfoView calls through Moxy so the info screen gets them across detach and
 * reattach. Each method makes a command, queues it with beforeApply, calls every attached view,
 * then runs afterApply. Only initView is kept for replay, while the details and navigate-up
 * requests run once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class MultikeyInfoViewState extends MvpViewState<MultikeyInfoView> implements MultikeyInfoView {

    @Override
    public void showMoreAboutMultikey() {
        ShowMoreAboutMultikeyCommand command = new ShowMoreAboutMultikeyCommand();
        viewCommands.beforeApply(command);

        // Skipping afterApply while detached keeps the command queued until a view attaches.
        if (hasNotView()) {
            return;
        }

        for (MultikeyInfoView view : views) {
            view.showMoreAboutMultikey();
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

        for (MultikeyInfoView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (MultikeyInfoView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }


    /**
     * One-shot, so opening more details is not repeated when the view reattaches.
     */
    public class ShowMoreAboutMultikeyCommand
            extends ViewCommand<MultikeyInfoView> {
        ShowMoreAboutMultikeyCommand() {
            super("showMoreAboutMultikey", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MultikeyInfoView mvpView) {
            mvpView.showMoreAboutMultikey();
        }
    }


    /**
     * Replacing any earlier InitViewCommand keeps a single init in the queue, replayed to each
     * newly attached view.
     */
    public class InitViewCommand
            extends ViewCommand<MultikeyInfoView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MultikeyInfoView mvpView) {
            mvpView.initView();
        }
    }


    /**
     * Delivered once; with no view attached it waits in the queue and then runs one time.
     */
    public class NavigateUpCommand
            extends ViewCommand<MultikeyInfoView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MultikeyInfoView mvpView) {
            mvpView.navigateUp();
        }
    }
}
