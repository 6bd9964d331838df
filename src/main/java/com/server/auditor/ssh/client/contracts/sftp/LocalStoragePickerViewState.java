/*
 * Every override follows one pattern: it wraps the call and its arguments in a command, hands it
 * to viewCommands.beforeApply so the queue holds it under the command's strategy, returns at once
 * when no view is attached, and otherwise calls each attached view directly before afterApply.
 * Returning early skips afterApply, so a one-execution command such as openDirectoryPicker,
 * setHost or closePicker stays queued until a view attaches and has it replayed once. closePicker
 * is overridden here as well, so the interface's default Back handling runs on the views, not on
 * this state.
 */
package com.server.auditor.ssh.client.contracts.sftp;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Queues the picker's commands while its view is away and replays them on attach: the folders
 * and the click listeners stay, the other commands run once.
 */
public class LocalStoragePickerViewState extends MvpViewState<LocalStoragePickerView> implements LocalStoragePickerView {

    @Override
    public void showDirectories(List<String> directories) {
        ShowDirectoriesCommand command = new ShowDirectoriesCommand(directories);
        // The command is queued before the view check so that a call made with no view attached is
        // kept. Under AddToEndSingleStrategy a new ShowDirectoriesCommand replaces the queued one,
        // so a view that attaches after showDirectories(a) and then showDirectories(b) sees only
        // b.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LocalStoragePickerView view : views) {
            view.showDirectories(directories);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void onNoDirectories() {
        OnNoDirectoriesCommand command = new OnNoDirectoriesCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LocalStoragePickerView view : views) {
            view.onNoDirectories();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openDirectoryPicker() {
        OpenDirectoryPickerCommand command = new OpenDirectoryPickerCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LocalStoragePickerView view : views) {
            view.openDirectoryPicker();
        }
        // For OneExecutionStateStrategy, afterApply takes the command out of the queue, so the
        // system folder picker is not opened again when a view attaches later.
        viewCommands.afterApply(command);
    }

    @Override
    public void bindClickListeners() {
        BindClickListenersCommand command = new BindClickListenersCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LocalStoragePickerView view : views) {
            view.bindClickListeners();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setHost(Host host) {
        // The host goes out once: after afterApply, or after its replay on attach, no later view
        // receives it again.
        SetHostCommand command = new SetHostCommand(host);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LocalStoragePickerView view : views) {
            view.setHost(host);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closePicker() {
        ClosePickerCommand command = new ClosePickerCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (LocalStoragePickerView view : views) {
            view.closePicker();
        }
        viewCommands.afterApply(command);
    }

    public class ShowDirectoriesCommand extends ViewCommand<LocalStoragePickerView> {
        public final List<String> directories;

        ShowDirectoriesCommand(List<String> directories) {
            // The field keeps the list it was given, not a copy, so a replay shows that list as it
            // stands at replay time.
            super("showDirectories", AddToEndSingleStrategy.class);
            this.directories = directories;
        }

        @Override
        public void apply(LocalStoragePickerView view) {
            view.showDirectories(directories);
        }
    }

    public class OnNoDirectoriesCommand extends ViewCommand<LocalStoragePickerView> {
        OnNoDirectoriesCommand() {
            super("onNoDirectories", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(LocalStoragePickerView view) {
            view.onNoDirectories();
        }
    }

    public class OpenDirectoryPickerCommand extends ViewCommand<LocalStoragePickerView> {
        OpenDirectoryPickerCommand() {
            super("openDirectoryPicker", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LocalStoragePickerView view) {
            view.openDirectoryPicker();
        }
    }

    public class BindClickListenersCommand extends ViewCommand<LocalStoragePickerView> {
        /**
         * Listeners are queued like the folders, so a recreated view gets them bound again when it
         * attaches.
         */
        BindClickListenersCommand() {
            super("bindClickListeners", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(LocalStoragePickerView view) {
            view.bindClickListeners();
        }
    }

    public class SetHostCommand extends ViewCommand<LocalStoragePickerView> {
        public final Host host;

        SetHostCommand(Host host) {
            super("setHost", OneExecutionStateStrategy.class);
            this.host = host;
        }

        @Override
        public void apply(LocalStoragePickerView view) {
            view.setHost(host);
        }
    }

    public class ClosePickerCommand extends ViewCommand<LocalStoragePickerView> {
        ClosePickerCommand() {
            // It runs once, so a view that attaches after the picker has closed is not sent Back a
            // second time.
            super("closePicker", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LocalStoragePickerView view) {
            view.closePicker();
        }
    }
}
