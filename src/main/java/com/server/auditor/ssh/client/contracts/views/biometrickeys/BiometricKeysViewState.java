/*
 * Turns each BiometricKeysView call into a command object that is delivered at once to every
 * attached view and kept in a queue that Moxy replays to a view when it attaches. Each override
 * follows the same five steps, and each nested command class fixes a tag equal to the method name
 * plus a strategy. AddToEndSingleStrategy keeps one entry per command class and moves it to the
 * end on each call, while OneExecutionStateStrategy entries leave the queue once delivered. The
 * override's loop is the live path and the command's apply is the replay path.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for BiometricKeysView. Screens and pickers opened are delivered once; every other command
 * keeps its last call, which a view that attaches again receives.
 */
public class BiometricKeysViewState extends MvpViewState<BiometricKeysView> implements BiometricKeysView {

    /**
     * AddToEndSingleStrategy: after setBiometricEnabled(true) then setBiometricEnabled(false),
     * only the false command remains queued, so a view that attaches later receives false once.
     */
    @Override
    public void setBiometricEnabled(boolean value) {
        SetBiometricEnabledCommand command = new SetBiometricEnabledCommand(value);
        // The command is queued before the view check, so it is kept even while no view is
        // attached; that is what lets a later attach replay it.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, so a one-shot command made while detached stays queued
        // and is delivered when a view attaches.
        if (hasNotView()) return;
        // Live delivery calls each view directly instead of command.apply, so the arguments here
        // and in the command's apply must stay in step.
        for (BiometricKeysView view : views) view.setBiometricEnabled(value);
        // Runs only after every view has been called; for OneExecutionStateStrategy commands it
        // removes the entry, so the entry is not replayed.
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: delivered to the views attached now, or held until one attaches, then dropped; two
     * calls made while detached are both queued and both delivered.
     */
    @Override
    public void showNoBiometricSupport() {
        ShowNoBiometricSupportCommand command = new ShowNoBiometricSupportCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showNoBiometricSupport();
        viewCommands.afterApply(command);
    }

    /**
     * The last value wins in the queue; for example, true, true, false leaves a single
     * SetSwitchCheckedCommand(false) for replay.
     */
    @Override
    public void setSwitchChecked(boolean value) {
        SetSwitchCheckedCommand command = new SetSwitchCheckedCommand(value);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setSwitchChecked(value);
        viewCommands.afterApply(command);
    }

    /**
     * Though it takes no argument, its command stays queued and is replayed on each attach at its
     * place in the queue. For example, clearKeyList, showContainers(list), clearKeyList leaves
     * showContainers before clearKeyList, so replay calls clearKeyList last.
     */
    @Override
    public void clearKeyList() {
        ClearKeyListCommand command = new ClearKeyListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.clearKeyList();
        viewCommands.afterApply(command);
    }

    /**
     * Kept at its latest value and replayed on attach, separately from setSwitchChecked and
     * setBiometricEnabled, which have their own command classes.
     */
    @Override
    public void setKeyListEnabled(boolean value) {
        SetKeyListEnabledCommand command = new SetKeyListEnabledCommand(value);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setKeyListEnabled(value);
        viewCommands.afterApply(command);
    }

    /**
     * The latest visibility is kept for replay; the entry is replaced, not added, on each call.
     */
    @Override
    public void setFingerprintVisible(boolean value) {
        SetFingerprintVisibleCommand command = new SetFingerprintVisibleCommand(value);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setFingerprintVisible(value);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: the primitive id reaches the views attached now, or the next view to attach, and
     * is then removed, so later attaches do not get it.
     */
    @Override
    public void setKeyId(long keyId) {
        SetKeyIdCommand command = new SetKeyIdCommand(keyId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setKeyId(keyId);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot with no arguments; adding it does not clear or replace any queued showContainers
     * entry.
     */
    @Override
    public void showKeyList() {
        ShowKeyListCommand command = new ShowKeyListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyList();
        viewCommands.afterApply(command);
    }

    /**
     * The latest list wins; the queued command holds the list object passed in, so replay hands
     * views that same object.
     */
    @Override
    public void showContainers(List<Object> keys) {
        ShowContainersCommand command = new ShowContainersCommand(keys);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showContainers(keys);
        viewCommands.afterApply(command);
    }

    /**
     * keyId is a boxed Long stored as given, null included, and the latest call is the one
     * replayed.
     */
    @Override
    public void showKeySelected(Long keyId) {
        ShowKeySelectedCommand command = new ShowKeySelectedCommand(keyId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeySelected(keyId);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: the model is passed through without being read here and is not replayed once
     * delivered.
     */
    @Override
    public void showSshKey(SshKeyDBModel keyDBModel) {
        ShowSshKeyCommand command = new ShowSshKeyCommand(keyDBModel);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showSshKey(keyDBModel);
        viewCommands.afterApply(command);
    }

    /**
     * The command stays after delivery and is replayed on each attach until another showLoading
     * call replaces it.
     */
    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showLoading();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot with no arguments; it is delivered once to the attached views or to the next view
     * to attach.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.hideProgress();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: the state flag is delivered once and is not kept for later attaches.
     */
    @Override
    public void setDeleteEnabled(boolean state) {
        SetDeleteEnabledCommand command = new SetDeleteEnabledCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setDeleteEnabled(state);
        viewCommands.afterApply(command);
    }

    /**
     * Kept for replay like the other AddToEndSingleStrategy commands, so each attaching view gets
     * revealPublicKey again.
     */
    @Override
    public void revealPublicKey() {
        RevealPublicKeyCommand command = new RevealPublicKeyCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.revealPublicKey();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a dialog request is not repeated when a view re-attaches; hideConfirmDialog has
     * its own separate class.
     */
    @Override
    public void showConfirmDialog() {
        ShowConfirmDialogCommand command = new ShowConfirmDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showConfirmDialog();
        viewCommands.afterApply(command);
    }

    /**
     * Show then hide while detached queues both in call order, so the next view to attach gets
     * showConfirmDialog then hideConfirmDialog, after which both are dropped.
     */
    @Override
    public void hideConfirmDialog() {
        HideConfirmDialogCommand command = new HideConfirmDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.hideConfirmDialog();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot with no arguments; adding it removes no queued showContainers entry.
     */
    @Override
    public void showEmptyKeys() {
        ShowEmptyKeysCommand command = new ShowEmptyKeysCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showEmptyKeys();
        viewCommands.afterApply(command);
    }

    /**
     * The latest disclaimer visibility wins and is replayed on attach.
     */
    @Override
    public void setDisclaimerVisible(boolean state) {
        SetDisclaimerVisibleCommand command = new SetDisclaimerVisibleCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setDisclaimerVisible(state);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot carrying three values, with keyId boxed and so possibly null; all three are
     * captured together, so a delayed delivery sees them as they were passed.
     */
    @Override
    public void showKeyUpdate(boolean isKeySelected, String name, Long keyId) {
        ShowKeyUpdateCommand command = new ShowKeyUpdateCommand(isKeySelected, name, keyId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyUpdate(isKeySelected, name, keyId);
        viewCommands.afterApply(command);
    }

    /**
     * Kept with both strings from the latest call and replayed on each attach; a second call
     * replaces the first.
     */
    @Override
    public void showKeyCreated(String keyId, String publicKey) {
        ShowKeyCreatedCommand command = new ShowKeyCreatedCommand(keyId, publicKey);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyCreated(keyId, publicKey);
        viewCommands.afterApply(command);
    }

    /**
     * The latest error string is kept and replayed on every attach until another showKeyError call
     * replaces it.
     */
    @Override
    public void showKeyError(String error) {
        ShowKeyErrorCommand command = new ShowKeyErrorCommand(error);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyError(error);
        viewCommands.afterApply(command);
    }

    /**
     * Although it has no arguments, AddToEndSingleStrategy keeps it, so each attaching view runs
     * showDeleteSuccess again.
     */
    @Override
    public void showDeleteSuccess() {
        ShowDeleteSuccessCommand command = new ShowDeleteSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showDeleteSuccess();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so navigation runs once and a view that attaches afterwards is not navigated
     * again.
     */
    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.navigateBack();
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: a request made while detached waits for the next view and is then removed.
     */
    @Override
    public void requestAuthentication() {
        RequestAuthenticationCommand command = new RequestAuthenticationCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.requestAuthentication();
        viewCommands.afterApply(command);
    }

    /**
     * The latest name wins; because this command has its own class, it does not replace a queued
     * showKeyDetails entry, which also carries a name.
     */
    @Override
    public void showKeyName(String keyName) {
        ShowKeyNameCommand command = new ShowKeyNameCommand(keyName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyName(keyName);
        viewCommands.afterApply(command);
    }

    /**
     * The four values are captured together, and a later call replaces the whole entry, so replay
     * never mixes fields from two calls.
     */
    @Override
    public void showKeyDetails(String name, String publicKey, String createdKeyTime, boolean isUpgradeEnabled) {
        ShowKeyDetailsCommand command = new ShowKeyDetailsCommand(name, publicKey, createdKeyTime, isUpgradeEnabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyDetails(name, publicKey, createdKeyTime, isUpgradeEnabled);
        viewCommands.afterApply(command);
    }

    /**
     * One-shot: delivered once, then dropped, so a view that re-attaches does not receive it
     * again.
     */
    @Override
    public void showPublicKeyOptions() {
        ShowPublicKeyOptionsCommand command = new ShowPublicKeyOptionsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showPublicKeyOptions();
        viewCommands.afterApply(command);
    }

    /**
     * Kept like showKeyCreated but in a separate entry, so after both calls replay runs them in
     * the order they were last called.
     */
    @Override
    public void showKeyUpdated(String keyId, String publicKey) {
        ShowKeyUpdatedCommand command = new ShowKeyUpdatedCommand(keyId, publicKey);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyUpdated(keyId, publicKey);
        viewCommands.afterApply(command);
    }

    /**
     * Both flags travel in one command, so replay restores them as a pair from the same call.
     */
    @Override
    public void setToggleStates(boolean biometricState, boolean toggleState) {
        SetToggleStatesCommand command = new SetToggleStatesCommand(biometricState, toggleState);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setToggleStates(biometricState, toggleState);
        viewCommands.afterApply(command);
    }

    /**
     * The latest visibility wins; this entry is kept separate from the showLoading and
     * hideProgress entries.
     */
    @Override
    public void setProgressVisible(boolean value) {
        SetProgressVisibleCommand command = new SetProgressVisibleCommand(value);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.setProgressVisible(value);
        viewCommands.afterApply(command);
    }

    /**
     * Kept and replayed on each attach, like revealPublicKey, with each in its own entry.
     */
    @Override
    public void revealCertificate() {
        RevealCertificateCommand command = new RevealCertificateCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.revealCertificate();
        viewCommands.afterApply(command);
    }

    /**
     * Kept for replay; repeated calls leave one entry, moved to the end of the queue.
     */
    @Override
    public void showKeyGenerated() {
        ShowKeyGeneratedCommand command = new ShowKeyGeneratedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (BiometricKeysView view : views) view.showKeyGenerated();
        viewCommands.afterApply(command);
    }

    /**
     * Holds the value so that replay calls setBiometricEnabled with the argument of the call that
     * created it; the tag is the method name.
     */
    public class SetBiometricEnabledCommand extends ViewCommand<BiometricKeysView> {
        public final boolean value;
        SetBiometricEnabledCommand(boolean value) {
            super("setBiometricEnabled", AddToEndSingleStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setBiometricEnabled(value);
        }
    }

    /**
     * A command without arguments; beforeApply adds each new instance, so duplicates are not
     * merged.
     */
    public class ShowNoBiometricSupportCommand extends ViewCommand<BiometricKeysView> {
        ShowNoBiometricSupportCommand() {
            super("showNoBiometricSupport", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showNoBiometricSupport();
        }
    }

    /**
     * An immutable snapshot of the switch state, kept for replay.
     */
    public class SetSwitchCheckedCommand extends ViewCommand<BiometricKeysView> {
        public final boolean value;
        SetSwitchCheckedCommand(boolean value) {
            super("setSwitchChecked", AddToEndSingleStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setSwitchChecked(value);
        }
    }

    /**
     * Each call creates a new instance, but AddToEndSingleStrategy matches on class, so a single
     * entry remains.
     */
    public class ClearKeyListCommand extends ViewCommand<BiometricKeysView> {
        ClearKeyListCommand() {
            super("clearKeyList", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.clearKeyList();
        }
    }

    /**
     * Stores the enabled flag for a setKeyListEnabled replay.
     */
    public class SetKeyListEnabledCommand extends ViewCommand<BiometricKeysView> {
        public final boolean value;
        SetKeyListEnabledCommand(boolean value) {
            super("setKeyListEnabled", AddToEndSingleStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setKeyListEnabled(value);
        }
    }

    /**
     * Carries the visibility flag passed to setFingerprintVisible.
     */
    public class SetFingerprintVisibleCommand extends ViewCommand<BiometricKeysView> {
        public final boolean value;
        SetFingerprintVisibleCommand(boolean value) {
            super("setFingerprintVisible", AddToEndSingleStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setFingerprintVisible(value);
        }
    }

    /**
     * keyId is a primitive long, so unlike ShowKeySelectedCommand this command cannot hold null.
     */
    public class SetKeyIdCommand extends ViewCommand<BiometricKeysView> {
        public final long keyId;
        SetKeyIdCommand(long keyId) {
            super("setKeyId", OneExecutionStateStrategy.class);
            this.keyId = keyId;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setKeyId(keyId);
        }
    }

    /**
     * apply is the only path by which a queued showKeyList reaches a view that attached after the
     * call.
     */
    public class ShowKeyListCommand extends ViewCommand<BiometricKeysView> {
        ShowKeyListCommand() {
            super("showKeyList", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyList();
        }
    }

    /**
     * Keeps the caller's list reference as given; no copy is made here.
     */
    public class ShowContainersCommand extends ViewCommand<BiometricKeysView> {
        public final List<Object> keys;
        ShowContainersCommand(List<Object> keys) {
            super("showContainers", AddToEndSingleStrategy.class);
            this.keys = keys;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showContainers(keys);
        }
    }

    /**
     * The boxed Long field may hold null and is passed to the view unchanged.
     */
    public class ShowKeySelectedCommand extends ViewCommand<BiometricKeysView> {
        public final Long keyId;
        ShowKeySelectedCommand(Long keyId) {
            super("showKeySelected", AddToEndSingleStrategy.class);
            this.keyId = keyId;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeySelected(keyId);
        }
    }

    /**
     * Holds the database model until delivery; afterApply removes the entry once apply has run
     * during replay.
     */
    public class ShowSshKeyCommand extends ViewCommand<BiometricKeysView> {
        public final SshKeyDBModel keyDBModel;
        ShowSshKeyCommand(SshKeyDBModel keyDBModel) {
            super("showSshKey", OneExecutionStateStrategy.class);
            this.keyDBModel = keyDBModel;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showSshKey(keyDBModel);
        }
    }

    /**
     * Carries no state besides its class, which is what AddToEndSingleStrategy matches on.
     */
    public class ShowLoadingCommand extends ViewCommand<BiometricKeysView> {
        ShowLoadingCommand() {
            super("showLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showLoading();
        }
    }

    /**
     * Nothing is stored; the entry's presence in the queue is the whole message.
     */
    public class HideProgressCommand extends ViewCommand<BiometricKeysView> {
        HideProgressCommand() {
            super("hideProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.hideProgress();
        }
    }

    /**
     * Stores the flag for a single delivery.
     */
    public class SetDeleteEnabledCommand extends ViewCommand<BiometricKeysView> {
        public final boolean state;
        SetDeleteEnabledCommand(boolean state) {
            super("setDeleteEnabled", OneExecutionStateStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setDeleteEnabled(state);
        }
    }

    /**
     * Has no fields; replay simply calls revealPublicKey again.
     */
    public class RevealPublicKeyCommand extends ViewCommand<BiometricKeysView> {
        RevealPublicKeyCommand() {
            super("revealPublicKey", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.revealPublicKey();
        }
    }

    /**
     * Show and hide are separate classes, so they remain distinct queue entries.
     */
    public class ShowConfirmDialogCommand extends ViewCommand<BiometricKeysView> {
        ShowConfirmDialogCommand() {
            super("showConfirmDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showConfirmDialog();
        }
    }

    /**
     * Carries nothing; it is queued after any pending ShowConfirmDialogCommand, so order is kept
     * on replay.
     */
    public class HideConfirmDialogCommand extends ViewCommand<BiometricKeysView> {
        HideConfirmDialogCommand() {
            super("hideConfirmDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.hideConfirmDialog();
        }
    }

    /**
     * Has no fields and is delivered once.
     */
    public class ShowEmptyKeysCommand extends ViewCommand<BiometricKeysView> {
        ShowEmptyKeysCommand() {
            super("showEmptyKeys", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showEmptyKeys();
        }
    }

    /**
     * Stores the flag for a setDisclaimerVisible replay.
     */
    public class SetDisclaimerVisibleCommand extends ViewCommand<BiometricKeysView> {
        public final boolean state;
        SetDisclaimerVisibleCommand(boolean state) {
            super("setDisclaimerVisible", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setDisclaimerVisible(state);
        }
    }

    /**
     * The three fields are captured at call time; keyId may be null.
     */
    public class ShowKeyUpdateCommand extends ViewCommand<BiometricKeysView> {
        public final boolean isKeySelected;
        public final String name;
        public final Long keyId;
        ShowKeyUpdateCommand(boolean isKeySelected, String name, Long keyId) {
            super("showKeyUpdate", OneExecutionStateStrategy.class);
            this.isKeySelected = isKeySelected;
            this.name = name;
            this.keyId = keyId;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyUpdate(isKeySelected, name, keyId);
        }
    }

    /**
     * Both strings are stored as passed and replayed together.
     */
    public class ShowKeyCreatedCommand extends ViewCommand<BiometricKeysView> {
        public final String keyId;
        public final String publicKey;
        ShowKeyCreatedCommand(String keyId, String publicKey) {
            super("showKeyCreated", AddToEndSingleStrategy.class);
            this.keyId = keyId;
            this.publicKey = publicKey;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyCreated(keyId, publicKey);
        }
    }

    /**
     * The error string is stored as passed, null included.
     */
    public class ShowKeyErrorCommand extends ViewCommand<BiometricKeysView> {
        public final String error;
        ShowKeyErrorCommand(String error) {
            super("showKeyError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyError(error);
        }
    }

    /**
     * Takes no arguments but is kept, so apply runs on every attach.
     */
    public class ShowDeleteSuccessCommand extends ViewCommand<BiometricKeysView> {
        ShowDeleteSuccessCommand() {
            super("showDeleteSuccess", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showDeleteSuccess();
        }
    }

    /**
     * apply triggers the navigation; afterApply removes the entry once it has run.
     */
    public class NavigateBackCommand extends ViewCommand<BiometricKeysView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.navigateBack();
        }
    }

    /**
     * Holds nothing; the request is delivered once.
     */
    public class RequestAuthenticationCommand extends ViewCommand<BiometricKeysView> {
        RequestAuthenticationCommand() {
            super("requestAuthentication", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.requestAuthentication();
        }
    }

    public class ShowKeyNameCommand extends ViewCommand<BiometricKeysView> {
        public final String keyName;
        ShowKeyNameCommand(String keyName) {
            super("showKeyName", AddToEndSingleStrategy.class);
            this.keyName = keyName;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyName(keyName);
        }
    }

    /**
     * All four arguments are final fields, fixed when the command is made, so replay reproduces
     * that exact call.
     */
    public class ShowKeyDetailsCommand extends ViewCommand<BiometricKeysView> {
        public final String name;
        public final String publicKey;
        public final String createdKeyTime;
        public final boolean isUpgradeEnabled;
        ShowKeyDetailsCommand(String name, String publicKey, String createdKeyTime, boolean isUpgradeEnabled) {
            super("showKeyDetails", AddToEndSingleStrategy.class);
            this.name = name;
            this.publicKey = publicKey;
            this.createdKeyTime = createdKeyTime;
            this.isUpgradeEnabled = isUpgradeEnabled;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyDetails(name, publicKey, createdKeyTime, isUpgradeEnabled);
        }
    }

    public class ShowPublicKeyOptionsCommand extends ViewCommand<BiometricKeysView> {
        ShowPublicKeyOptionsCommand() {
            super("showPublicKeyOptions", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showPublicKeyOptions();
        }
    }

    /**
     * Has the same fields as ShowKeyCreatedCommand but its own class, so each is replaced
     * independently of the other.
     */
    public class ShowKeyUpdatedCommand extends ViewCommand<BiometricKeysView> {
        public final String keyId;
        public final String publicKey;
        ShowKeyUpdatedCommand(String keyId, String publicKey) {
            super("showKeyUpdated", AddToEndSingleStrategy.class);
            this.keyId = keyId;
            this.publicKey = publicKey;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyUpdated(keyId, publicKey);
        }
    }

    /**
     * The two flags are stored side by side, so apply passes them in the original order.
     */
    public class SetToggleStatesCommand extends ViewCommand<BiometricKeysView> {
        public final boolean biometricState;
        public final boolean toggleState;
        SetToggleStatesCommand(boolean biometricState, boolean toggleState) {
            super("setToggleStates", AddToEndSingleStrategy.class);
            this.biometricState = biometricState;
            this.toggleState = toggleState;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setToggleStates(biometricState, toggleState);
        }
    }

    public class SetProgressVisibleCommand extends ViewCommand<BiometricKeysView> {
        public final boolean value;
        SetProgressVisibleCommand(boolean value) {
            super("setProgressVisible", AddToEndSingleStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.setProgressVisible(value);
        }
    }

    /**
     * Has no fields; the class alone identifies which entry to replace.
     */
    public class RevealCertificateCommand extends ViewCommand<BiometricKeysView> {
        RevealCertificateCommand() {
            super("revealCertificate", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.revealCertificate();
        }
    }

    /**
     * Has no fields; replay calls showKeyGenerated again on each attach.
     */
    public class ShowKeyGeneratedCommand extends ViewCommand<BiometricKeysView> {
        ShowKeyGeneratedCommand() {
            super("showKeyGenerated", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BiometricKeysView mvpView) {
            mvpView.showKeyGenerated();
        }
    }
}
