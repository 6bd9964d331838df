/*
 * Relays the three NamedActionsView calls to the attached views and records each one as a Moxy
 * command. It follows the same pattern as other view states: beforeApply, an early return when no
 * view is attached, a call on each view, then afterApply. Only initView uses
 * AddToEndSingleStrategy and is replayed to every view that attaches. refreshContent and close use
 * OneExecutionStateStrategy, so each is delivered once and waits in the queue while no view is
 * attached.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Iterator;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SecureSyncSetupViewState extends MvpViewState<NamedActionsView> implements NamedActionsView {
    @Override
    public void refreshContent() {
        // refreshContent is carried by a command whose tag names navigation to a secure sync setup
        // screen, but its apply only calls refreshContent.
        NavigateToSecureSyncSetupCommand command = new NavigateToSecureSyncSetupCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            // Returning here leaves the one-execution command queued, so refreshContent runs when
            // a view next attaches.
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            NamedActionsView view = (NamedActionsView)iterator.next();
            view.refreshContent();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        SecureSyncInitViewCommand command = new SecureSyncInitViewCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            NamedActionsView view = (NamedActionsView)iterator.next();
            view.initView();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        // close is queued even when no view is attached, so a view attaching later closes as soon
        // as it arrives.
        NavigateBackCommand command = new NavigateBackCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        Iterator iterator = this.views.iterator();
        while (iterator.hasNext()) {
            NamedActionsView view = (NamedActionsView)iterator.next();
            view.close();
        }
        this.viewCommands.afterApply(command);
    }

    public class SecureSyncInitViewCommand extends ViewCommand<NamedActionsView> {
        SecureSyncInitViewCommand() {
            // The tag initView repeats the one in BucketSettingsViewState, but each view state
            // keeps its own queue.
            super("initView", AddToEndSingleStrategy.class);
        }

        public void apply(NamedActionsView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateBackCommand extends ViewCommand<NamedActionsView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        public void apply(NamedActionsView mvpView) {
            mvpView.close();
        }
    }

    public class NavigateToSecureSyncSetupCommand extends ViewCommand<NamedActionsView> {
        NavigateToSecureSyncSetupCommand() {
            super("navigateToSecureSyncSetupScreen", OneExecutionStateStrategy.class);
        }

        public void apply(NamedActionsView mvpView) {
            mvpView.refreshContent();
        }
    }
}
