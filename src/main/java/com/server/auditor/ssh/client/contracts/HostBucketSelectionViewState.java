/*
 * Queues HostBucketSelectionView calls as Moxy commands so a picker view that attaches after a
 * call still receives it. Each method creates a command, lets its strategy queue it in
 * beforeApply, forwards the call to every attached view and finishes with afterApply. The host
 * list is retained for replay on reattach, while navigating up and finishing a selection are
 * delivered once.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

import app.hosts.ListItem;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class HostBucketSelectionViewState
        extends MvpViewState<HostBucketSelectionView> implements HostBucketSelectionView {

    @Override
    public void initView(List<? extends ListItem> hosts) {
        InitViewCommand command = new InitViewCommand(hosts);
        viewCommands.beforeApply(command);
        // With no view, afterApply is skipped and the command waits in the queue for the next
        // attach.
        if (hasNotView()) {
            return;
        }
        for (HostBucketSelectionView view : views) {
            view.initView(hosts);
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
        for (HostBucketSelectionView view : views) {
            view.navigateUp();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishSelection(HostBucketWrapper wrapper) {
        FinishSelectionCommand command = new FinishSelectionCommand(wrapper);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (HostBucketSelectionView view : views) {
            view.finishSelection(wrapper);
        }
        viewCommands.afterApply(command);
    }


    public class InitViewCommand
            extends ViewCommand<HostBucketSelectionView> {
        /**
         * The command holds the list reference it was given, so changes made to that list before
         * replay are seen by the view.
         */
        public final List<? extends ListItem> hosts;

        InitViewCommand(List<? extends ListItem> hosts) {
            // AddToEndSingleStrategy keeps one InitViewCommand, so a second initView replaces the
            // first list rather than replaying both.
            super("initView", AddToEndSingleStrategy.class);
            this.hosts = hosts;
        }

        @Override
        public void apply(HostBucketSelectionView mvpView) {
            mvpView.initView(hosts);
        }
    }


    public class NavigateUpCommand
            extends ViewCommand<HostBucketSelectionView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostBucketSelectionView mvpView) {
            mvpView.navigateUp();
        }
    }


    public class FinishSelectionCommand
            extends ViewCommand<HostBucketSelectionView> {
        /**
         * Carries the chosen wrapper so a selection made while detached still reaches the view
         * once.
         */
        public final HostBucketWrapper wrapper;

        FinishSelectionCommand(HostBucketWrapper wrapper) {
            super("finishSelection", OneExecutionStateStrategy.class);
            this.wrapper = wrapper;
        }

        @Override
        public void apply(HostBucketSelectionView mvpView) {
            mvpView.finishSelection(wrapper);
        }
    }
}
