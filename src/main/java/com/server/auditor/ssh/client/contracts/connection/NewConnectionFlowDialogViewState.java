/*
 * Turns each call to the connection flow dialog view into a command object, passes it to every
 * attached view, and keeps the command list that Moxy replays to a view that attaches later. Each
 * method builds its command and hands it to viewCommands.beforeApply so the command's strategy can
 * update the list. It returns early when no view is attached; otherwise it calls the same method
 * on each view and then afterApply. The state commands use AddToEndSingleStrategy, which matches
 * on the command's class, so each of those methods keeps only its newest call in the list.
 */
package com.server.auditor.ssh.client.contracts.connection;

import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for NewConnectionFlowDialogView. Screens and pickers opened are delivered once; every other command
 * keeps its last call, which a view that attaches again receives.
 */
public class NewConnectionFlowDialogViewState extends MvpViewState<NewConnectionFlowDialogView> implements NewConnectionFlowDialogView {

    @Override
    public void showConnection(TypeOfCurrentConnection connectionType, String title) {
        ShowConnectionCommand command = new ShowConnectionCommand(connectionType, title);
        // beforeApply runs before the attached-view check, so a call made while no view is
        // attached is still stored. The early return then skips afterApply, and that leaves a
        // one-shot command queued until the next view attaches.
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // When several views are attached, each one gets the call in turn, and afterApply runs
        // once for all of them.
        for (NewConnectionFlowDialogView view : views) view.showConnection(connectionType, title);
        viewCommands.afterApply(command);
    }

    @Override
    public void showState(NewConnectionFlowDialog.ConnectionFlowCallback state) {
        ShowStateCommand command = new ShowStateCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (NewConnectionFlowDialogView view : views) view.showState(state);
        viewCommands.afterApply(command);
    }

    @Override
    public void showStep(NewConnectionFlowDialog.ConnectionFlowStep step) {
        ShowStepCommand command = new ShowStepCommand(step);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (NewConnectionFlowDialogView view : views) view.showStep(step);
        viewCommands.afterApply(command);
    }

    /**
     * ShowConnectedCommand keeps its last call, so a view that attaches again after the connection
     * is made gets showConnected again with the same keepOpen value.
     */
    @Override
    public void showConnected(boolean keepOpen) {
        ShowConnectedCommand command = new ShowConnectedCommand(keepOpen);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (NewConnectionFlowDialogView view : views) view.showConnected(keepOpen);
        viewCommands.afterApply(command);
    }

    /**
     * If no view is attached, the editor request waits in the list and the next view to attach
     * opens the editor. After that first delivery the command is removed, so a later reattach does
     * not open it again.
     */
    @Override
    public void openHostEditor(Connection connection) {
        OpenHostEditorCommand command = new OpenHostEditorCommand(connection);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (NewConnectionFlowDialogView view : views) view.openHostEditor(connection);
        viewCommands.afterApply(command);
    }

    @Override
    public void closeAndStartOver(TypeOfCurrentConnection connectionType) {
        CloseAndStartOverCommand command = new CloseAndStartOverCommand(connectionType);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (NewConnectionFlowDialogView view : views) view.closeAndStartOver(connectionType);
        viewCommands.afterApply(command);
    }

    @Override
    public void closeDialog(boolean animate) {
        CloseDialogCommand command = new CloseDialogCommand(animate);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (NewConnectionFlowDialogView view : views) view.closeDialog(animate);
        viewCommands.afterApply(command);
    }

    /**
     * Holds the arguments of one showConnection call; the string passed to super is the command's
     * tag. AddToEndSingleStrategy matches on the class, so a newer ShowConnectionCommand replaces
     * an older one whatever its title.
     */
    public class ShowConnectionCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final TypeOfCurrentConnection connectionType;
        public final String title;
        ShowConnectionCommand(TypeOfCurrentConnection connectionType, String title) {
            super("showConnection", AddToEndSingleStrategy.class);
            this.connectionType = connectionType;
            this.title = title;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.showConnection(connectionType, title);
        }
    }

    /**
     * Only the newest flow state stays in the list, so a view that attaches during a connection
     * attempt is shown the current state and not the sequence that led to it.
     */
    public class ShowStateCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final NewConnectionFlowDialog.ConnectionFlowCallback state;
        ShowStateCommand(NewConnectionFlowDialog.ConnectionFlowCallback state) {
            super("showState", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.showState(state);
        }
    }

    /**
     * Because only the newest step is replayed, a rebuilt dialog resumes on the step that was
     * shown last.
     */
    public class ShowStepCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final NewConnectionFlowDialog.ConnectionFlowStep step;
        ShowStepCommand(NewConnectionFlowDialog.ConnectionFlowStep step) {
            super("showStep", AddToEndSingleStrategy.class);
            this.step = step;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.showStep(step);
        }
    }

    public class ShowConnectedCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final boolean keepOpen;
        ShowConnectedCommand(boolean keepOpen) {
            super("showConnected", AddToEndSingleStrategy.class);
            this.keepOpen = keepOpen;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.showConnected(keepOpen);
        }
    }

    public class OpenHostEditorCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final Connection connection;
        OpenHostEditorCommand(Connection connection) {
            super("openHostEditor", OneExecutionStateStrategy.class);
            this.connection = connection;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.openHostEditor(connection);
        }
    }

    /**
     * OneExecutionStateStrategy removes this command after its first delivery, so a view created
     * again after closing does not close itself on attach.
     */
    public class CloseAndStartOverCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final TypeOfCurrentConnection connectionType;
        CloseAndStartOverCommand(TypeOfCurrentConnection connectionType) {
            super("closeAndStartOver", OneExecutionStateStrategy.class);
            this.connectionType = connectionType;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.closeAndStartOver(connectionType);
        }
    }

    /**
     * Uses the same one-shot handling: the animate flag is used by the single delivery that
     * receives it, and then the command leaves the list.
     */
    public class CloseDialogCommand extends ViewCommand<NewConnectionFlowDialogView> {
        public final boolean animate;
        CloseDialogCommand(boolean animate) {
            super("closeDialog", OneExecutionStateStrategy.class);
            this.animate = animate;
        }

        @Override
        public void apply(NewConnectionFlowDialogView mvpView) {
            mvpView.closeDialog(animate);
        }
    }
}
