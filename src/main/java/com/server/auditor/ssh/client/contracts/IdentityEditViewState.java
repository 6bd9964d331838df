/*
 * Records and forwards every call a presenter makes on IdentityEditView, so that a view that is
 * attached late, or attached again, still ends up in the right state. Each interface method wraps
 * its arguments in a command object, hands it to the Moxy command queue, and then calls the same
 * method on every view attached at that moment. Two queuing rules are used. showEmptyView,
 * hideEmptyView, finishView, updateIdentity and showPurchase are one-shot commands that leave the
 * queue once applied. All the others replace an earlier command of the same kind and stay queued
 * for replay. The presenter side only calls the interface methods, while the view side receives
 * the calls both live and on replay through each command's apply method.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import selection.ConflictItem;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for IdentityEditView. Screens and pickers opened are delivered once; every other command
 * keeps its last call, which a view that attaches again receives.
 */
public class IdentityEditViewState extends MvpViewState<IdentityEditView> implements IdentityEditView {

    /**
     * Sets the pattern that every method below repeats: build the command, queue it through
     * beforeApply, stop if no view is attached, forward the call to each attached view, then let
     * afterApply clean up.
     */
    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        // Queuing happens before the view check, so the command is recorded even when nothing is
        // attached and can be replayed when a view arrives.
        viewCommands.beforeApply(command);
        // Returning here also skips afterApply, so a one-shot command stays queued until a view
        // attaches, is applied there and is then removed.
        if (hasNotView()) return;
        // Every attached view gets the call, so with two views both show loading; with zero views
        // the earlier return means this loop never runs.
        for (IdentityEditView view : views) view.showLoading();
        // For the replacing strategy this leaves the command in place for later replay; for the
        // one-shot strategy this is the step that drops it from the queue.
        viewCommands.afterApply(command);
    }

    @Override
    public void hideLoading() {
        // hideLoading is a different kind of command from showLoading, so both can sit in the
        // queue at once; after showLoading, hideLoading, showLoading the earlier showLoading is
        // replaced, leaving hideLoading then showLoading, and a returning view ends up showing the
        // loader.
        HideLoadingCommand command = new HideLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.hideLoading();
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyView() {
        // One-shot: if called while detached it waits in the queue, but once any view has received
        // it, a later reattach does not replay it.
        ShowEmptyViewCommand command = new ShowEmptyViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showEmptyView();
        viewCommands.afterApply(command);
    }

    @Override
    public void hideEmptyView() {
        // Also one-shot, so showEmptyView and hideEmptyView each reach a view at most once and are
        // not replayed as a pair on later reattaches.
        HideEmptyViewCommand command = new HideEmptyViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.hideEmptyView();
        viewCommands.afterApply(command);
    }

    @Override
    public void finishView() {
        // One-shot, so a view that attaches after the screen was finished receives finishView
        // exactly once; a view created afterwards by a new attach does not get it again.
        FinishViewCommand command = new FinishViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.finishView();
        viewCommands.afterApply(command);
    }

    @Override
    public void setVisible(boolean visible) {
        // With no view attached, setVisible(true) followed by setVisible(false) leaves only
        // setVisible(false) queued, so the next view is only ever told false.
        SetVisibleCommand command = new SetVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setVisible(visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void showComment(String comment) {
        // The comment string, null included, is stored as given and handed unchanged to the views
        // now and on replay.
        ShowCommentCommand command = new ShowCommentCommand(comment);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showComment(comment);
        viewCommands.afterApply(command);
    }

    @Override
    public void setEnabledIdentityFields(boolean enabled) {
        // Only the latest enabled flag is kept, so a returning view sees the final state and not
        // the sequence of toggles.
        SetEnabledIdentityFieldsCommand command = new SetEnabledIdentityFieldsCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setEnabledIdentityFields(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void showTitle(String title) {
        // Replaces any earlier title command, so a reattached view shows only the most recent
        // title.
        ShowTitleCommand command = new ShowTitleCommand(title);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showTitle(title);
        viewCommands.afterApply(command);
    }

    @Override
    public void setPasswordEnabled(boolean enabled) {
        // Kept separately from setNameEnabled and setAuthEnabled, so each of the three flags is
        // replayed independently with its own last value.
        SetPasswordEnabledCommand command = new SetPasswordEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setPasswordEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void showError(String error) {
        // Uses the replacing strategy, so the last error stays queued and is shown again to every
        // view that attaches later, until another showError call replaces it.
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showError(error);
        viewCommands.afterApply(command);
    }

    @Override
    public void showLabel(String label) {
        // Only the latest label is replayed; the string is stored as given.
        ShowLabelCommand command = new ShowLabelCommand(label);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showLabel(label);
        viewCommands.afterApply(command);
    }

    @Override
    public void showHint(String hint) {
        // Only the latest hint is replayed; the string is stored as given.
        ShowHintCommand command = new ShowHintCommand(hint);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showHint(hint);
        viewCommands.afterApply(command);
    }

    @Override
    public void updateIdentity(Long identityId, boolean checked) {
        // One-shot and never replaced, so detached calls updateIdentity(5L, true) then
        // updateIdentity(7L, false) are both queued and both delivered in that order on attach;
        // the boxed identityId is forwarded as is, null included.
        UpdateIdentityCommand command = new UpdateIdentityCommand(identityId, checked);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.updateIdentity(identityId, checked);
        viewCommands.afterApply(command);
    }

    @Override
    public void setSaveButtonVisible(boolean visible) {
        // Kept apart from setSaveEnabled, so visibility and enabled state of the save button are
        // replayed as two independent last values.
        SetSaveButtonVisibleCommand command = new SetSaveButtonVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setSaveButtonVisible(visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void showUsername(String inheritanceName) {
        // Only the latest username value is kept for replay.
        ShowUsernameCommand command = new ShowUsernameCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showUsername(inheritanceName);
        viewCommands.afterApply(command);
    }

    @Override
    public void setNameEnabled(boolean enabled) {
        // Only the latest enabled flag for the name field is kept for replay.
        SetNameEnabledCommand command = new SetNameEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setNameEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void setAuthEnabled(boolean enabled) {
        // Only the latest enabled flag for authentication is kept for replay.
        SetAuthEnabledCommand command = new SetAuthEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setAuthEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void setFieldMode(IdentityEditorLayout.FieldMode iconState, boolean visible) {
        // The two arguments form one command, so a later call replaces the earlier pair as a
        // whole; setFieldMode(a, true) then setFieldMode(b, false) replays only b with false, and
        // the call for a is lost to a reattached view.
        SetFieldModeCommand command = new SetFieldModeCommand(iconState, visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setFieldMode(iconState, visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void setMode(IdentityEditorLayout.EditMode mode) {
        // Only the latest edit mode is replayed, so a view that attaches again starts in the mode
        // last set.
        SetModeCommand command = new SetModeCommand(mode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setMode(mode);
        viewCommands.afterApply(command);
    }

    @Override
    public void setCredentialsMode(String credentialsMode) {
        // The credentials mode string is stored as given, and only the most recent one is
        // replayed.
        SetCredentialsModeCommand command = new SetCredentialsModeCommand(credentialsMode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setCredentialsMode(credentialsMode);
        viewCommands.afterApply(command);
    }

    @Override
    public void showPassword(String inheritanceName) {
        // Queued separately from showPassphrase and showUsername, so each of these fields gets its
        // own latest value on replay.
        ShowPasswordCommand command = new ShowPasswordCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showPassword(inheritanceName);
        viewCommands.afterApply(command);
    }

    @Override
    public void showPurchase(ConflictItem vaultFlowData, boolean showInitialsPurchase) {
        // One-shot, so the purchase flow opens once for the view that receives it and is not
        // reopened when a view attaches again.
        ShowPurchaseCommand command = new ShowPurchaseCommand(vaultFlowData, showInitialsPurchase);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showPurchase(vaultFlowData, showInitialsPurchase);
        viewCommands.afterApply(command);
    }

    @Override
    public void showPassphrase(String inheritanceName) {
        // Only the latest passphrase value is kept for replay.
        ShowPassphraseCommand command = new ShowPassphraseCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showPassphrase(inheritanceName);
        viewCommands.afterApply(command);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Only the latest enabled flag for saving is kept for replay.
        SetSaveEnabledCommand command = new SetSaveEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setSaveEnabled(enabled);
        viewCommands.afterApply(command);
    }

    @Override
    public void setEditable(boolean editable) {
        // Only the latest editable flag is kept for replay.
        SetEditableCommand command = new SetEditableCommand(editable);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.setEditable(editable);
        viewCommands.afterApply(command);
    }

    @Override
    public void showHostname(String hostname) {
        // Only the latest hostname is kept for replay; the string is passed through unchanged.
        ShowHostnameCommand command = new ShowHostnameCommand(hostname);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (IdentityEditView view : views) view.showHostname(hostname);
        viewCommands.afterApply(command);
    }

    /**
     * Carries no arguments, so every instance replays the same call; replacing one with another of
     * its kind changes nothing but its place in the queue.
     */
    public class ShowLoadingCommand extends ViewCommand<IdentityEditView> {
        ShowLoadingCommand() {
            // Passes the method name as the command's tag together with the strategy class that
            // decides how this command is queued.
            super("showLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<IdentityEditView> {
        HideLoadingCommand() {
            super("hideLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowEmptyViewCommand extends ViewCommand<IdentityEditView> {
        ShowEmptyViewCommand() {
            // Using the one-shot strategy here is what lets the queue drop this command once it
            // has been applied.
            super("showEmptyView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showEmptyView();
        }
    }

    public class HideEmptyViewCommand extends ViewCommand<IdentityEditView> {
        HideEmptyViewCommand() {
            super("hideEmptyView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.hideEmptyView();
        }
    }

    public class FinishViewCommand extends ViewCommand<IdentityEditView> {
        FinishViewCommand() {
            // The one-shot strategy keeps finishView from being delivered again to a view that
            // reattaches.
            super("finishView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.finishView();
        }
    }

    public class SetVisibleCommand extends ViewCommand<IdentityEditView> {
        /**
         * Fixed at construction, so a replay uses the value from the original call even if the
         * presenter's own state has changed since.
         */
        public final boolean visible;
        SetVisibleCommand(boolean visible) {
            super("setVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            // Reapplies the stored flag rather than asking the presenter again, so replay needs no
            // presenter involvement.
            mvpView.setVisible(visible);
        }
    }

    public class ShowCommentCommand extends ViewCommand<IdentityEditView> {
        /**
         * Held as given, which may be null; apply forwards it unchanged.
         */
        public final String comment;
        ShowCommentCommand(String comment) {
            super("showComment", AddToEndSingleStrategy.class);
            this.comment = comment;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showComment(comment);
        }
    }

    public class SetEnabledIdentityFieldsCommand extends ViewCommand<IdentityEditView> {
        public final boolean enabled;
        SetEnabledIdentityFieldsCommand(boolean enabled) {
            super("setEnabledIdentityFields", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setEnabledIdentityFields(enabled);
        }
    }

    public class ShowTitleCommand extends ViewCommand<IdentityEditView> {
        public final String title;
        ShowTitleCommand(String title) {
            super("showTitle", AddToEndSingleStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showTitle(title);
        }
    }

    public class SetPasswordEnabledCommand extends ViewCommand<IdentityEditView> {
        public final boolean enabled;
        SetPasswordEnabledCommand(boolean enabled) {
            super("setPasswordEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setPasswordEnabled(enabled);
        }
    }

    public class ShowErrorCommand extends ViewCommand<IdentityEditView> {
        /**
         * Held as given; because the command is replaced rather than removed, the same error text
         * keeps being replayed until a newer showError arrives.
         */
        public final String error;
        ShowErrorCommand(String error) {
            super("showError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowLabelCommand extends ViewCommand<IdentityEditView> {
        public final String label;
        ShowLabelCommand(String label) {
            super("showLabel", AddToEndSingleStrategy.class);
            this.label = label;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showLabel(label);
        }
    }

    public class ShowHintCommand extends ViewCommand<IdentityEditView> {
        public final String hint;
        ShowHintCommand(String hint) {
            super("showHint", AddToEndSingleStrategy.class);
            this.hint = hint;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showHint(hint);
        }
    }

    public class UpdateIdentityCommand extends ViewCommand<IdentityEditView> {
        /**
         * Boxed Long, stored without unboxing, so a null id reaches the view as null rather than
         * failing here.
         */
        public final Long identityId;
        public final boolean checked;
        UpdateIdentityCommand(Long identityId, boolean checked) {
            // One-shot strategy: unlike most commands here, this one is removed after it is
            // applied and is not replaced by later updates.
            super("updateIdentity", OneExecutionStateStrategy.class);
            this.identityId = identityId;
            this.checked = checked;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.updateIdentity(identityId, checked);
        }
    }

    public class SetSaveButtonVisibleCommand extends ViewCommand<IdentityEditView> {
        public final boolean visible;
        SetSaveButtonVisibleCommand(boolean visible) {
            super("setSaveButtonVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setSaveButtonVisible(visible);
        }
    }

    public class ShowUsernameCommand extends ViewCommand<IdentityEditView> {
        public final String inheritanceName;
        ShowUsernameCommand(String inheritanceName) {
            super("showUsername", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showUsername(inheritanceName);
        }
    }

    public class SetNameEnabledCommand extends ViewCommand<IdentityEditView> {
        public final boolean enabled;
        SetNameEnabledCommand(boolean enabled) {
            super("setNameEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setNameEnabled(enabled);
        }
    }

    public class SetAuthEnabledCommand extends ViewCommand<IdentityEditView> {
        public final boolean enabled;
        SetAuthEnabledCommand(boolean enabled) {
            super("setAuthEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setAuthEnabled(enabled);
        }
    }

    public class SetFieldModeCommand extends ViewCommand<IdentityEditView> {
        /**
         * Both fields are read together in apply, so the mode and its visibility always travel as
         * one pair.
         */
        public final IdentityEditorLayout.FieldMode iconState;
        public final boolean visible;
        SetFieldModeCommand(IdentityEditorLayout.FieldMode iconState, boolean visible) {
            super("setFieldMode", AddToEndSingleStrategy.class);
            this.iconState = iconState;
            this.visible = visible;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setFieldMode(iconState, visible);
        }
    }

    public class SetModeCommand extends ViewCommand<IdentityEditView> {
        /**
         * The edit mode value is stored as given and reapplied as is on replay.
         */
        public final IdentityEditorLayout.EditMode mode;
        SetModeCommand(IdentityEditorLayout.EditMode mode) {
            super("setMode", AddToEndSingleStrategy.class);
            this.mode = mode;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setMode(mode);
        }
    }

    public class SetCredentialsModeCommand extends ViewCommand<IdentityEditView> {
        public final String credentialsMode;
        SetCredentialsModeCommand(String credentialsMode) {
            super("setCredentialsMode", AddToEndSingleStrategy.class);
            this.credentialsMode = credentialsMode;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setCredentialsMode(credentialsMode);
        }
    }

    public class ShowPasswordCommand extends ViewCommand<IdentityEditView> {
        public final String inheritanceName;
        ShowPasswordCommand(String inheritanceName) {
            super("showPassword", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showPassword(inheritanceName);
        }
    }

    public class ShowPurchaseCommand extends ViewCommand<IdentityEditView> {
        /**
         * The ConflictItem reference is stored, not rebuilt, and the same object is handed to the
         * view when the command is applied.
         */
        public final ConflictItem vaultFlowData;
        public final boolean showInitialsPurchase;
        ShowPurchaseCommand(ConflictItem vaultFlowData, boolean showInitialsPurchase) {
            // One-shot strategy, so the purchase screen is requested once per command and the
            // command leaves the queue afterwards.
            super("showPurchase", OneExecutionStateStrategy.class);
            this.vaultFlowData = vaultFlowData;
            this.showInitialsPurchase = showInitialsPurchase;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showPurchase(vaultFlowData, showInitialsPurchase);
        }
    }

    public class ShowPassphraseCommand extends ViewCommand<IdentityEditView> {
        public final String inheritanceName;
        ShowPassphraseCommand(String inheritanceName) {
            super("showPassphrase", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showPassphrase(inheritanceName);
        }
    }

    public class SetSaveEnabledCommand extends ViewCommand<IdentityEditView> {
        public final boolean enabled;
        SetSaveEnabledCommand(boolean enabled) {
            super("setSaveEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setSaveEnabled(enabled);
        }
    }

    public class SetEditableCommand extends ViewCommand<IdentityEditView> {
        /**
         * Fixed when the command is built, so replay restores the editable state as of the last
         * call.
         */
        public final boolean editable;
        SetEditableCommand(boolean editable) {
            super("setEditable", AddToEndSingleStrategy.class);
            this.editable = editable;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.setEditable(editable);
        }
    }

    /**
     * Like the other single-value commands, stores one argument and reapplies it on replay;
     * because it uses the replacing strategy, only the newest hostname survives in the queue.
     */
    public class ShowHostnameCommand extends ViewCommand<IdentityEditView> {
        public final String hostname;
        ShowHostnameCommand(String hostname) {
            super("showHostname", AddToEndSingleStrategy.class);
            this.hostname = hostname;
        }

        @Override
        public void apply(IdentityEditView mvpView) {
            mvpView.showHostname(hostname);
        }
    }
}
