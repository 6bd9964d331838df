/*
 * Moxy view state for the host selection screen: each HostSelectionView2 call is wrapped in a
 * command object, handed to the command queue, forwarded to every attached view, and then reported
 * back to the queue. The strategy each command names decides what survives. One-execution commands
 * are dropped after the views have run them, while initView is kept as a single copy and replayed
 * to views that attach later. When no view is attached a method returns before afterApply, so its
 * command waits in the queue and runs when a view attaches.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.presenters.HostSelectionPresenter;

import java.util.List;

import app.hosts.ListItem;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Host selection view state.
 */

public class HostSelectionViewState extends MvpViewState<HostSelectionView2> implements HostSelectionView2 {

    /**
     * beforeApply comes before the view check so the strategy records the command even when no
     * view is attached; the early return then skips afterApply and leaves it queued. Example:
     * addHostToChain(5) with no view keeps one AddHostToChainCommand, and the next view to attach
     * receives it once.
     */
    @Override
    public void addHostToChain(long hostId) {
        AddHostToChainCommand addHostToChainCommand = new AddHostToChainCommand(hostId);
        viewCommands.beforeApply(addHostToChainCommand);

        if (hasNotView()) {
            return;
        }

        // Every attached view gets the same call. afterApply runs once after the loop, so a
        // one-execution command leaves the queue only after all current views have run it.
        for (HostSelectionView2 view : views) {
            view.addHostToChain(hostId);
        }

        viewCommands.afterApply(addHostToChainCommand);
    }

    @Override
    public void updatePathView(Long pathId) {
        UpdatePathViewCommand updatePathViewCommand = new UpdatePathViewCommand(pathId);
        viewCommands.beforeApply(updatePathViewCommand);

        if (hasNotView()) {
            return;
        }

        for (HostSelectionView2 view : views) {
            view.updatePathView(pathId);
        }

        viewCommands.afterApply(updatePathViewCommand);
    }

    /**
     * The list reference is stored, not copied, so a replay delivers the list as it stands at
     * replay time.
     */
    @Override
    public void updateHostList(List<? extends ListItem> hosts) {
        UpdateHostListCommand updateHostListCommand = new UpdateHostListCommand(hosts);
        viewCommands.beforeApply(updateHostListCommand);

        if (hasNotView()) {
            return;
        }

        for (HostSelectionView2 view : views) {
            view.updateHostList(hosts);
        }

        viewCommands.afterApply(updateHostListCommand);
    }

    @Override
    public void showSortMenu() {
        ShowSortMenuCommand showSortMenuCommand = new ShowSortMenuCommand();
        viewCommands.beforeApply(showSortMenuCommand);

        if (hasNotView()) {
            return;
        }

        for (HostSelectionView2 view : views) {
            view.showSortMenu();
        }

        viewCommands.afterApply(showSortMenuCommand);
    }

    /**
     * initView uses the keep-one strategy, so repeated calls leave a single InitViewCommand that
     * every newly attached view replays.
     */
    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (HostSelectionView2 view : views) {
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

        for (HostSelectionView2 view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(navigateBackCommand);
    }

    @Override
    public void updateSearchMode(HostSelectionPresenter.SearchState searchMode) {
        UpdateSearchModeCommand updateSearchModeCommand = new UpdateSearchModeCommand(searchMode);
        viewCommands.beforeApply(updateSearchModeCommand);

        if (hasNotView()) {
            return;
        }

        for (HostSelectionView2 view : views) {
            view.updateSearchMode(searchMode);
        }

        viewCommands.afterApply(updateSearchModeCommand);
    }

    @Override
    public void navigatePathUp() {
        NavigatePathUpCommand navigatePathUpCommand = new NavigatePathUpCommand();
        viewCommands.beforeApply(navigatePathUpCommand);

        if (hasNotView()) {
            return;
        }

        for (HostSelectionView2 view : views) {
            view.navigatePathUp();
        }

        viewCommands.afterApply(navigatePathUpCommand);
    }

    /**
     * Carries the host id so a queued call can be replayed with the same argument. The tag string
     * passed to super names the command, while apply alone picks the view method.
     */
    public class AddHostToChainCommand extends ViewCommand<HostSelectionView2> {

        public final long hostId;

        AddHostToChainCommand(long hostId) {
            super("addHostToChain", OneExecutionStateStrategy.class);
            this.hostId = hostId;
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.addHostToChain(hostId);
        }
    }

    public class UpdatePathViewCommand extends ViewCommand<HostSelectionView2> {

        public final Long pathId;

        UpdatePathViewCommand(Long pathId) {
            super("updatePathView", OneExecutionStateStrategy.class);
            this.pathId = pathId;
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.updatePathView(pathId);
        }
    }

    public class UpdateHostListCommand extends ViewCommand<HostSelectionView2> {

        public final List<? extends ListItem> hosts;

        UpdateHostListCommand(List<? extends ListItem> hosts) {
            super("updateHostList", OneExecutionStateStrategy.class);
            this.hosts = hosts;
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.updateHostList(hosts);
        }
    }

    /**
     * This command holds no arguments and is one-execution, so a sort menu requested while
     * detached opens once when a view attaches and not on each reattach.
     */
    public class ShowSortMenuCommand extends ViewCommand<HostSelectionView2> {

        ShowSortMenuCommand() {
            super("showSortMenu", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.showSortMenu();
        }
    }

    /**
     * AddToEndSingleStrategy removes any earlier command of the same class before adding this one.
     * The queue therefore holds at most one InitViewCommand and keeps it after it runs.
     */
    public class InitViewCommand extends ViewCommand<HostSelectionView2> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.initView();
        }
    }

    /**
     * One-execution, so a back navigation is not replayed to a view that attaches after it has
     * already run.
     */
    public class NavigateBackCommand extends ViewCommand<HostSelectionView2> {

        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.navigateBack();
        }
    }

    public class UpdateSearchModeCommand extends ViewCommand<HostSelectionView2> {

        /**
         * The search state is kept so that a detached view still gets the requested mode once when
         * it attaches.
         */
        public final HostSelectionPresenter.SearchState searchMode;

        UpdateSearchModeCommand(HostSelectionPresenter.SearchState searchMode) {
            super("updateSearchMode", OneExecutionStateStrategy.class);
            this.searchMode = searchMode;
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.updateSearchMode(searchMode);
        }
    }

    public class NavigatePathUpCommand extends ViewCommand<HostSelectionView2> {

        NavigatePathUpCommand() {
            super("navigatePathUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostSelectionView2 view) {
            view.navigatePathUp();
        }
    }
}
