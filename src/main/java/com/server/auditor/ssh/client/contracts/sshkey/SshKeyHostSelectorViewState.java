/*
 * Each override queues a command with viewCommands.beforeApply, returns with it still queued when
 * no view is attached, and otherwise calls every attached view and then afterApply. The four
 * screen-state commands each have their own class under AddToEndSingleStrategy, so each keeps only
 * its latest call, moved to the end of the queue. The four one-execution commands leave the queue
 * once delivered. An attaching view replays the queue in order, so the latest set-up, path and
 * list arrive in the order they were last called, alongside any error or navigation not yet
 * delivered.
 */
package com.server.auditor.ssh.client.contracts.sshkey;

import app.hosts.ListItem;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for SshKeyHostSelectorContract. The list, the path and the set-up keep their
 * last call, which a view that attaches again receives; errors and where the picker goes are
 * delivered once.
 */
public class SshKeyHostSelectorViewState extends MvpViewState<SshKeyHostSelectorContract> implements SshKeyHostSelectorContract {

    @Override
    public void setupViews() {
        SetupViewsCommand command = new SetupViewsCommand();
        // Queuing comes first so the set-up is replayed for a view that attaches later; a second
        // setupViews call replaces the first rather than adding to it.
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.setupViews();
        viewCommands.afterApply(command);
    }

    @Override
    public void initPopup() {
        InitPopupCommand command = new InitPopupCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.initPopup();
        viewCommands.afterApply(command);
    }

    @Override
    public void highlightHost(long groupId) {
        // Only the last groupId is kept: highlightHost(3) then highlightHost(-1) with no view
        // leaves -1 to replay.
        HighlightHostCommand command = new HighlightHostCommand(groupId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.highlightHost(groupId);
        viewCommands.afterApply(command);
    }

    @Override
    public void setContainers(List<ListItem> containersList) {
        // Replay order follows the latest calls: setContainers(a), highlightHost(5),
        // setContainers(b) leaves highlightHost(5) and then setContainers(b) in the queue.
        SetContainersCommand command = new SetContainersCommand(containersList);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.setContainers(containersList);
        viewCommands.afterApply(command);
    }

    @Override
    public void showGetDataError() {
        // The error is delivered once, so a view that attaches after it was shown does not show it
        // again.
        ShowGetDataErrorCommand command = new ShowGetDataErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.showGetDataError();
        viewCommands.afterApply(command);
    }

    @Override
    public void openExportScreen(SshKeyDBModel sshKeyDBModel, long hostId) {
        // The key model and the host id wait in the command until a view takes them, and the
        // export screen is opened once per call.
        OpenExportScreenCommand command = new OpenExportScreenCommand(sshKeyDBModel, hostId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.openExportScreen(sshKeyDBModel, hostId);
        viewCommands.afterApply(command);
    }

    @Override
    public void returnHostResult(long hostId) {
        // The host id is handed back once; a second view that attaches later does not receive it.
        ReturnHostResultCommand command = new ReturnHostResultCommand(hostId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.returnHostResult(hostId);
        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (SshKeyHostSelectorContract view : views) view.closeScreen();
        viewCommands.afterApply(command);
    }

    public class SetupViewsCommand extends ViewCommand<SshKeyHostSelectorContract> {
        SetupViewsCommand() {
            super("setupViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.setupViews();
        }
    }

    public class InitPopupCommand extends ViewCommand<SshKeyHostSelectorContract> {
        InitPopupCommand() {
            super("initPopup", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.initPopup();
        }
    }

    public class HighlightHostCommand extends ViewCommand<SshKeyHostSelectorContract> {
        public final long groupId;
        /**
         * groupId is a primitive value, so the replayed value cannot change after the call.
         */
        HighlightHostCommand(long groupId) {
            super("highlightHost", AddToEndSingleStrategy.class);
            this.groupId = groupId;
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.highlightHost(groupId);
        }
    }

    public class SetContainersCommand extends ViewCommand<SshKeyHostSelectorContract> {
        public final List<ListItem> containersList;
        /**
         * The list is stored as given, not copied, so a replay shows it as it stands at replay
         * time.
         */
        SetContainersCommand(List<ListItem> containersList) {
            super("setContainers", AddToEndSingleStrategy.class);
            this.containersList = containersList;
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.setContainers(containersList);
        }
    }

    public class ShowGetDataErrorCommand extends ViewCommand<SshKeyHostSelectorContract> {
        ShowGetDataErrorCommand() {
            super("showGetDataError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.showGetDataError();
        }
    }

    public class OpenExportScreenCommand extends ViewCommand<SshKeyHostSelectorContract> {
        public final SshKeyDBModel sshKeyDBModel;
        public final long hostId;
        OpenExportScreenCommand(SshKeyDBModel sshKeyDBModel, long hostId) {
            super("openExportScreen", OneExecutionStateStrategy.class);
            this.sshKeyDBModel = sshKeyDBModel;
            this.hostId = hostId;
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.openExportScreen(sshKeyDBModel, hostId);
        }
    }

    public class ReturnHostResultCommand extends ViewCommand<SshKeyHostSelectorContract> {
        public final long hostId;
        ReturnHostResultCommand(long hostId) {
            super("returnHostResult", OneExecutionStateStrategy.class);
            this.hostId = hostId;
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.returnHostResult(hostId);
        }
    }

    public class CloseScreenCommand extends ViewCommand<SshKeyHostSelectorContract> {
        /**
         * closeScreen leaves the queue after one delivery, so a recreated view is not closed again
         * by replay.
         */
        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SshKeyHostSelectorContract mvpView) {
            mvpView.closeScreen();
        }
    }
}
