/*
 * Each override queues its command through viewCommands.beforeApply, returns with it still queued
 * when no view is attached, and otherwise calls every attached view before afterApply. Five
 * outcome commands share the tag outcome under AddToEndSingleTagStrategy, so the queue holds at
 * most one of them, the latest. showHost keeps its own slot by class. closeFlow is removed from
 * the queue once it has reached a view.
 */
package com.server.auditor.ssh.client.contracts.sshkey;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for ExportSshKeyContract. The host and the last outcome keep their last call,
 * which a view that attaches again receives; closing is delivered once.
 */
public class ExportSshKeyViewState extends MvpViewState<ExportSshKeyContract> implements ExportSshKeyContract {

    @Override
    public void showHost(String title) {
        ShowHostCommand command = new ShowHostCommand(title);
        viewCommands.beforeApply(command);
        // The early return skips afterApply, which leaves the command queued for the next view
        // that attaches.
        if (hasNotView()) return;
        for (ExportSshKeyContract view : views) view.showHost(title);
        viewCommands.afterApply(command);
    }

    @Override
    public void showSending() {
        ShowSendingCommand command = new ShowSendingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ExportSshKeyContract view : views) view.showSending();
        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyAdded(String hostTitle) {
        ShowKeyAddedCommand command = new ShowKeyAddedCommand(hostTitle);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ExportSshKeyContract view : views) view.showKeyAdded(hostTitle);
        viewCommands.afterApply(command);
    }

    @Override
    public void showFailure(String message) {
        ShowFailureCommand command = new ShowFailureCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ExportSshKeyContract view : views) view.showFailure(message);
        viewCommands.afterApply(command);
    }

    @Override
    public void showHostMissing() {
        ShowHostMissingCommand command = new ShowHostMissingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ExportSshKeyContract view : views) view.showHostMissing();
        viewCommands.afterApply(command);
    }

    @Override
    public void showNoPublicKey() {
        ShowNoPublicKeyCommand command = new ShowNoPublicKeyCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (ExportSshKeyContract view : views) view.showNoPublicKey();
        viewCommands.afterApply(command);
    }

    @Override
    public void closeFlow() {
        CloseFlowCommand command = new CloseFlowCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // With several views attached, each one is closed, and afterApply runs only after the
        // loop.
        for (ExportSshKeyContract view : views) view.closeFlow();
        viewCommands.afterApply(command);
    }

    public class ShowHostCommand extends ViewCommand<ExportSshKeyContract> {
        public final String title;
        ShowHostCommand(String title) {
            // AddToEndSingleStrategy matches by command class, so each new showHost replaces the
            // last: showHost(a) then showHost(b) leaves b.
            super("showHost", AddToEndSingleStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.showHost(title);
        }
    }

    public class ShowSendingCommand extends ViewCommand<ExportSshKeyContract> {
        ShowSendingCommand() {
            // Sending shares the outcome tag with the results, so a result replaces it.
            // showSending() then showFailure(m) while detached replays only the failure, and the
            // progress is not shown again.
            super("outcome", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.showSending();
        }
    }

    public class ShowKeyAddedCommand extends ViewCommand<ExportSshKeyContract> {
        public final String hostTitle;
        ShowKeyAddedCommand(String hostTitle) {
            // hostTitle is kept apart from showHost's title, so the success text carries whichever
            // title the caller passed here.
            super("outcome", AddToEndSingleTagStrategy.class);
            this.hostTitle = hostTitle;
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.showKeyAdded(hostTitle);
        }
    }

    public class ShowFailureCommand extends ViewCommand<ExportSshKeyContract> {
        public final String message;
        ShowFailureCommand(String message) {
            // message may be null, as the contract allows; the command stores it as given and
            // replays it unchanged.
            super("outcome", AddToEndSingleTagStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.showFailure(message);
        }
    }

    public class ShowHostMissingCommand extends ViewCommand<ExportSshKeyContract> {
        ShowHostMissingCommand() {
            // Host missing and no public key also take the outcome slot, so any later outcome
            // call, including showSending, replaces them.
            super("outcome", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.showHostMissing();
        }
    }

    public class ShowNoPublicKeyCommand extends ViewCommand<ExportSshKeyContract> {
        ShowNoPublicKeyCommand() {
            super("outcome", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.showNoPublicKey();
        }
    }

    public class CloseFlowCommand extends ViewCommand<ExportSshKeyContract> {
        CloseFlowCommand() {
            // OneExecutionStateStrategy drops the command at afterApply, or after its replay on
            // attach, so the flow is closed at most once per call.
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ExportSshKeyContract mvpView) {
            mvpView.closeFlow();
        }
    }
}
