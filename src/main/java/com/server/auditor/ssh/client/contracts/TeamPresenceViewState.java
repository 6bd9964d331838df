/*
 * Moxy view state for TeamPresenceView that wraps both calls in commands, queues them, and then
 * forwards them to every attached view. initView stays queued for replay on later attaches.
 * navigateToTeamPresenceScreen is one-shot, so it runs once, waiting for a view to attach if none
 * is present.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamPresenceViewState extends MvpViewState<TeamPresenceView> implements TeamPresenceView {

    /**
     * If the presenter navigates while detached, the command waits and fires on the next attach
     * instead of being lost.
     */
    @Override
    public void navigateToTeamPresenceScreen() {
        TeamPresenceNavigateCommand command = new TeamPresenceNavigateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TeamPresenceView task : views) task.navigateToTeamPresenceScreen();
        viewCommands.afterApply(command);
    }

    /**
     * Replayed whenever a view attaches.
     */
    @Override
    public void initView() {
        TeamPresenceInitViewCommand command = new TeamPresenceInitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (TeamPresenceView task : views) task.initView();
        viewCommands.afterApply(command);
    }

    public class TeamPresenceInitViewCommand extends ViewCommand<TeamPresenceView> {
        TeamPresenceInitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamPresenceView mvpView) {
            mvpView.initView();
        }
    }

    public class TeamPresenceNavigateCommand extends ViewCommand<TeamPresenceView> {
        TeamPresenceNavigateCommand() {
            super("navigateToTeamPresenceScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamPresenceView mvpView) {
            mvpView.navigateToTeamPresenceScreen();
        }
    }
}
