/*
 * Keeps a replayable record of the calls made to KeyGenerationView and forwards each call to
 * whatever views are attached. Every method wraps its arguments in a command and lets
 * viewCommands.beforeApply place that command in the queue according to its strategy. It then
 * calls the same method on each attached view and lets viewCommands.afterApply tidy the queue.
 * When a view attaches, the queued commands are applied to it in queue order, so the screen is
 * rebuilt from the recorded calls. The inner command classes hold the arguments and repeat the
 * call in apply.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for KeyGenerationView. The save, the end and the cancel are delivered once; every
 * other command keeps its last call, which a view that attaches again receives.
 */
public class KeyGenerationViewState extends MvpViewState<KeyGenerationView> implements KeyGenerationView {

    @Override
    public void showKeyGenerated() {
        // The command is built and queued before the view check, so a call made while no view is
        // attached is still recorded and reaches the next view that attaches.
        ShowKeyGeneratedCommand command = new ShowKeyGeneratedCommand();
        viewCommands.beforeApply(command);
        // With no view attached the method stops here and afterApply is skipped; the queued
        // command is all that remains of the call.
        if (hasNotView()) return;
        // Every attached view gets the call; with two views attached, both run it before
        // afterApply runs once.
        for (KeyGenerationView view : views) view.showKeyGenerated();
        // For AddToEndSingleStrategy afterApply leaves the command queued, so each later attach
        // replays showKeyGenerated.
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // hideProgress and showLoading use separate command classes, so neither removes the other,
        // and the one called last sits later in the queue. Example: showLoading then hideProgress
        // replays loading, then hide; a second showLoading moves loading to the end, so the replay
        // ends with loading shown.
        for (KeyGenerationView view : views) view.hideProgress();
        viewCommands.afterApply(command);
    }

    @Override
    public void showPassphraseError() {
        ShowPassphraseErrorCommand command = new ShowPassphraseErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // Once called, this error command stays in the queue; a repeat call only moves it to the
        // end, and no other method in this class removes it, so every attach replays it.
        for (KeyGenerationView view : views) view.showPassphraseError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showNoKeys() {
        ShowNoKeysCommand command = new ShowNoKeysCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showNoKeys();
        viewCommands.afterApply(command);
    }

    @Override
    public void showNameError(String message) {
        // The message is passed on as given, null included, and stored in the command; a later
        // showNameError replaces the earlier one, so only the last message is replayed.
        ShowNameErrorCommand command = new ShowNameErrorCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showNameError(message);
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyState() {
        ShowEmptyStateCommand command = new ShowEmptyStateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showEmptyState();
        viewCommands.afterApply(command);
    }

    @Override
    public void showDone() {
        ShowDoneCommand command = new ShowDoneCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // showDone is one-shot: afterApply removes it right after the attached views run it.
        // Called with no view attached, it waits in the queue, runs on the next attach and is then
        // dropped, so no later attach runs it again.
        for (KeyGenerationView view : views) view.showDone();
        viewCommands.afterApply(command);
    }

    @Override
    public void setGenerateEnabled(boolean enabled) {
        // Only the last value survives in the queue. Example: setGenerateEnabled(true) then
        // setGenerateEnabled(false) while detached leaves one command holding false, and the next
        // view to attach gets the button disabled.
        SetGenerateEnabledCommand command = new SetGenerateEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.setGenerateEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void showStorageError() {
        ShowStorageErrorCommand command = new ShowStorageErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showStorageError();
        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyError(String message) {
        ShowKeyErrorCommand command = new ShowKeyErrorCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showKeyError(message);
        viewCommands.afterApply(command);
    }

    @Override
    public void showCancelled() {
        ShowCancelledCommand command = new ShowCancelledCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // Like showDone, showCancelled reaches either the views attached at the time of the call
        // or the first view to attach, and no view after that.
        for (KeyGenerationView view : views) view.showCancelled();
        viewCommands.afterApply(command);
    }

    @Override
    public void showConfirmation() {
        ShowConfirmationCommand command = new ShowConfirmationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showConfirmation();
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showLoading();
        viewCommands.afterApply(command);
    }

    @Override
    public void showRetry() {
        ShowRetryCommand command = new ShowRetryCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyGenerationView view : views) view.showRetry();
        viewCommands.afterApply(command);
    }

    @Override
    public void showSaved() {
        ShowSavedCommand command = new ShowSavedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        // The one-shot strategy adds each call at the end without removing older ones, so two
        // showSaved calls made before any view attaches queue two commands, and that view runs
        // showSaved twice.
        for (KeyGenerationView view : views) view.showSaved();
        viewCommands.afterApply(command);
    }

    /**
     * Commands without arguments carry only a name and a strategy; apply repeats the call on the
     * single view it is given during replay.
     */
    public class ShowKeyGeneratedCommand extends ViewCommand<KeyGenerationView> {
        ShowKeyGeneratedCommand() {
            // AddToEndSingleStrategy removes an older command of the same class before adding this
            // one at the end, so the queue holds at most one ShowKeyGeneratedCommand.
            super("showKeyGenerated", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showKeyGenerated();
        }
    }

    public class HideProgressCommand extends ViewCommand<KeyGenerationView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class ShowPassphraseErrorCommand extends ViewCommand<KeyGenerationView> {
        ShowPassphraseErrorCommand() {
            super("showPassphraseError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showPassphraseError();
        }
    }

    public class ShowNoKeysCommand extends ViewCommand<KeyGenerationView> {
        ShowNoKeysCommand() {
            super("showNoKeys", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showNoKeys();
        }
    }

    public class ShowNameErrorCommand extends ViewCommand<KeyGenerationView> {
        /**
         * Set once in the constructor, so a queued command keeps the text of its own call even
         * after newer calls.
         */
        public final String message;
        ShowNameErrorCommand(String message) {
            super("showNameError", AddToEndSingleStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showNameError(message);
        }
    }

    public class ShowEmptyStateCommand extends ViewCommand<KeyGenerationView> {
        ShowEmptyStateCommand() {
            super("showEmptyState", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showEmptyState();
        }
    }

    public class ShowDoneCommand extends ViewCommand<KeyGenerationView> {
        ShowDoneCommand() {
            // OneExecutionStateStrategy: the command is removed from the queue once it has been
            // applied.
            super("showDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showDone();
        }
    }

    public class SetGenerateEnabledCommand extends ViewCommand<KeyGenerationView> {
        /**
         * The flag captured at call time; replay uses this value, not the current state of the
         * button.
         */
        public final boolean enabled;
        SetGenerateEnabledCommand(boolean enabled) {
            super("setGenerateEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.setGenerateEnabled(enabled);
        }
    }

    public class ShowStorageErrorCommand extends ViewCommand<KeyGenerationView> {
        ShowStorageErrorCommand() {
            super("showStorageError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showStorageError();
        }
    }

    public class ShowKeyErrorCommand extends ViewCommand<KeyGenerationView> {
        /**
         * Stored as passed, null included; replay shows the text of the last showKeyError call.
         */
        public final String message;
        ShowKeyErrorCommand(String message) {
            super("showKeyError", AddToEndSingleStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showKeyError(message);
        }
    }

    public class ShowCancelledCommand extends ViewCommand<KeyGenerationView> {
        ShowCancelledCommand() {
            // One-shot, like ShowDoneCommand and ShowSavedCommand.
            super("showCancelled", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showCancelled();
        }
    }

    public class ShowConfirmationCommand extends ViewCommand<KeyGenerationView> {
        ShowConfirmationCommand() {
            super("showConfirmation", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showConfirmation();
        }
    }

    public class ShowLoadingCommand extends ViewCommand<KeyGenerationView> {
        /**
         * Only a later showLoading removes this command; hideProgress has its own class and does
         * not.
         */
        ShowLoadingCommand() {
            super("showLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showLoading();
        }
    }

    public class ShowRetryCommand extends ViewCommand<KeyGenerationView> {
        /**
         * Kept like the other single-per-class commands, so the retry state is replayed on each
         * attach once shown.
         */
        ShowRetryCommand() {
            super("showRetry", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showRetry();
        }
    }

    public class ShowSavedCommand extends ViewCommand<KeyGenerationView> {
        ShowSavedCommand() {
            // One-shot: dropped from the queue after it is applied.
            super("showSaved", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(KeyGenerationView mvpView) {
            mvpView.showSaved();
        }
    }
}
