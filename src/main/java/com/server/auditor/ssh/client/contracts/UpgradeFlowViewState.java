/*
 * Queues and forwards the upgrade-flow view calls so a presenter can make them whether or not a
 * view is attached. Each method passes its command to the queue strategy, returns early if no view
 * is attached, otherwise calls every attached view and then afterApply. The three setup calls,
 * initView, initViewsForTeammates and initViewsForTeamOwner, use AddToEndSingleStrategy and stay
 * queued for replay. navigateUp, requestUpgrade and runUpgrade use OneExecutionStateStrategy and
 * leave the queue after one delivery.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class UpgradeFlowViewState extends MvpViewState<com.server.auditor.ssh.client.contracts.UpgradeFlowView> implements com.server.auditor.ssh.client.contracts.UpgradeFlowView {

    @Override
    public void navigateUp() {
        // Built before the view check so the queue holds it while no view is attached.
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        // Skipping afterApply here keeps navigateUp queued until the next view attaches and
        // receives it.
        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.UpgradeFlowView view : this.views) {
            view.navigateUp();
        }

        // Removes the delivered one-shot command so a later attach does not navigate up again.
        this.viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void requestUpgrade() {
        UpgradeFlowViewState.RequestUpgradeCommand requestUpgradeCommand = new UpgradeFlowViewState.RequestUpgradeCommand();
        // One-shot: a request made while detached is delivered once on attach, then dropped.
        this.viewCommands.beforeApply(requestUpgradeCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.UpgradeFlowView view : this.views) {
            view.requestUpgrade();
        }

        this.viewCommands.afterApply(requestUpgradeCommand);
    }

    @Override
    public void initView() {
        UpgradeFlowViewState.InitViewCommand initViewCommand = new UpgradeFlowViewState.InitViewCommand();
        // AddToEndSingleStrategy removes only a queued command of the same class before appending,
        // so initView appears at most once in the queue.
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.UpgradeFlowView view : this.views) {
            view.initView();
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void initViewsForTeammates() {
        UpgradeFlowViewState.InitViewsForTeammatesCommand initViewsForTeammatesCommand = new UpgradeFlowViewState.InitViewsForTeammatesCommand();
        // Because matching is by command class, this does not remove a queued
        // InitViewsForTeamOwnerCommand: if teammates then owner setup are both called while
        // detached, the queue holds both and a newly attached view gets teammates setup first,
        // then owner setup.
        this.viewCommands.beforeApply(initViewsForTeammatesCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.UpgradeFlowView view : this.views) {
            view.initViewsForTeammates();
        }

        // afterApply leaves this setup command queued, so each view that attaches later is set up
        // the same way.
        this.viewCommands.afterApply(initViewsForTeammatesCommand);
    }

    @Override
    public void initViewsForTeamOwner() {
        UpgradeFlowViewState.InitViewsForTeamOwnerCommand initViewsForTeamOwnerCommand = new UpgradeFlowViewState.InitViewsForTeamOwnerCommand();
        // Removes an earlier owner setup from the queue but not a teammates setup, which stays and
        // replays before this one.
        this.viewCommands.beforeApply(initViewsForTeamOwnerCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.UpgradeFlowView view : this.views) {
            view.initViewsForTeamOwner();
        }

        this.viewCommands.afterApply(initViewsForTeamOwnerCommand);
    }

    @Override
    public void runUpgrade() {
        UpgradeFlowViewState.RunUpgradeCommand runUpgradeCommand = new UpgradeFlowViewState.RunUpgradeCommand();
        // One-shot: the upgrade runs on one delivery, now or on the next attach, and is then
        // removed.
        this.viewCommands.beforeApply(runUpgradeCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.UpgradeFlowView view : this.views) {
            view.runUpgrade();
        }

        // Removal after delivery keeps a re-attached view from running the upgrade twice.
        this.viewCommands.afterApply(runUpgradeCommand);
    }

    /**
     * Setup command kept in the queue; the tag is the method name it replays.
     */
    public class InitViewsForTeammatesCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.UpgradeFlowView> {

        InitViewsForTeammatesCommand() {
            super("initViewsForTeammates", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.UpgradeFlowView mvpView) {
            mvpView.initViewsForTeammates();
        }
    }

    /**
     * Owner setup command, kept queued alongside any teammates setup because their classes differ.
     */
    public class InitViewsForTeamOwnerCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.UpgradeFlowView> {

        InitViewsForTeamOwnerCommand() {
            super("initViewsForTeamOwner", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.UpgradeFlowView mvpView) {
            mvpView.initViewsForTeamOwner();
        }
    }

    /**
     * initView command kept in the queue for replay to every attached view.
     */
    public class InitViewCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.UpgradeFlowView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.UpgradeFlowView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * One-shot requestUpgrade command, removed from the queue after it is applied.
     */
    public class RequestUpgradeCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.UpgradeFlowView> {

        RequestUpgradeCommand() {
            super("requestUpgrade", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.UpgradeFlowView mvpView) {
            mvpView.requestUpgrade();
        }
    }

    /**
     * One-shot runUpgrade command, removed from the queue after it is applied.
     */
    public class RunUpgradeCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.UpgradeFlowView> {

        RunUpgradeCommand() {
            super("runUpgrade", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.UpgradeFlowView mvpView) {
            mvpView.runUpgrade();
        }
    }

    /**
     * One-shot navigateUp command, removed from the queue after it is applied.
     */
    public class NavigateUpCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.UpgradeFlowView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.UpgradeFlowView mvpView) {
            mvpView.navigateUp();
        }
    }
}
