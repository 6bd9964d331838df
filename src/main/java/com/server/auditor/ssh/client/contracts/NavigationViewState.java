/*
 * Implements the Moxy view state for NavigationView2 by hand. Each method wraps its call in a
 * command and records it in the command queue. It then forwards the call to every attached view
 * and lets the queue finish the command. A command recorded while no view is attached stays queued
 * and replays, according to its strategy, once a view attaches.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class NavigationViewState extends MvpViewState<NavigationView2>
        implements NavigationView2 {
    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        // Returning here skips afterApply, so the command stays queued and runs when a view
        // attaches later.
        if (hasNotView()) {
            return;
        }

        for (NavigationView2 view : views) {
            view.initView();
        }

        // For initView nothing is removed here, so the command stays queued for views that attach
        // later.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand navigateBackCommand = new NavigateBackCommand();
        viewCommands.beforeApply(navigateBackCommand);

        if (hasNotView()) {
            return;
        }

        for (NavigationView2 view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(navigateBackCommand);
    }

    @Override
    public void retryLastRequest() {
        RetryLastRequestCommand retryLastRequestCommand = new RetryLastRequestCommand();
        viewCommands.beforeApply(retryLastRequestCommand);

        if (hasNotView()) {
            return;
        }

        for (NavigationView2 view : views) {
            view.retryLastRequest();
        }

        viewCommands.afterApply(retryLastRequestCommand);
    }


    public class InitViewCommand extends ViewCommand<NavigationView2> {
        InitViewCommand() {
            // AddToEndSingle replaces any earlier initView command with this one, so each newly
            // attached view gets exactly one initView replayed.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(NavigationView2 view) {
            view.initView();
        }
    }

    public class RetryLastRequestCommand extends ViewCommand<NavigationView2> {
        RetryLastRequestCommand() {
            // OneExecution removes the command after it has run once, so reattaching a view does
            // not retry the request again.
            super("retryLastRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(NavigationView2 view) {
            view.retryLastRequest();
        }
    }

    public class NavigateBackCommand extends ViewCommand<NavigationView2> {
        NavigateBackCommand() {
            // Runs once like retry, so a view that is recreated later does not navigate back a
            // second time.
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(NavigationView2 view) {
            view.navigateBack();
        }
    }
}
