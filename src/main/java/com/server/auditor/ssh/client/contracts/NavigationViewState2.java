/*
 * Queues and forwards the two navigation view calls so a presenter can make them while no view is
 * attached. Each method passes its command to the queue strategy, returns early if no view is
 * attached, otherwise calls every attached view and then runs afterApply. navigateUp is one-shot
 * and leaves the queue after delivery; initView replaces any earlier queued initView and stays
 * queued for replay to views that attach later.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class NavigationViewState2 extends MvpViewState<com.server.auditor.ssh.client.contracts.NavigationView3> implements com.server.auditor.ssh.client.contracts.NavigationView3 {

    @Override
    public void navigateUp() {
        com.server.auditor.ssh.client.contracts.NavigationViewState2.NavigateUpCommand navigateUpCommand = new com.server.auditor.ssh.client.contracts.NavigationViewState2.NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        // Leaving here skips afterApply, so navigateUp stays queued and reaches the next view that
        // attaches.
        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.NavigationView3 view : this.views) {
            view.navigateUp();
        }

        // Drops navigateUp from the queue so a view attaching later does not navigate up a second
        // time.
        this.viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void initView() {
        com.server.auditor.ssh.client.contracts.NavigationViewState2.InitViewCommand initViewCommand = new com.server.auditor.ssh.client.contracts.NavigationViewState2.InitViewCommand();
        // Appends this initView after removing any earlier one, keeping at most one in the queue.
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.NavigationView3 view : this.views) {
            view.initView();
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    public class NavigateUpCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.NavigationView3> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.NavigationView3 mvpView) {
            mvpView.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.NavigationView3> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.NavigationView3 mvpView) {
            mvpView.initView();
        }
    }
}
