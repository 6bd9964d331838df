/*
 * Turns every HostEditView call into a command object, feeds it to Moxy's command queue and then
 * calls the same method on each attached view. A view that attaches later catches up by replaying
 * the commands still held in the queue. A command on AddToEndSingleStrategy replaces only an
 * earlier command of its own class, so each value keeps its latest call. Commands on
 * OneExecutionStateStrategy are removed once delivered. Every public method follows one order:
 * build the command, call beforeApply, stop if no view is attached, deliver, then call afterApply.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import java.util.List;
import kotlin.Pair;
import selection.ConflictItem;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for HostEditView. Screens and pickers opened are delivered once; every other command
 * keeps its last call, which a view that attaches again receives.
 */
public class HostEditViewState extends MvpViewState<HostEditView> implements HostEditView {

    /**
     * showLoading and hideLoading are distinct command classes, so neither replaces the other.
     * After show, hide, show, the queue holds hide then show, and a newly attached view ends with
     * the showLoading call last.
     */
    @Override
    public void showLoading() {
        // The command is built even when no view is attached, because the queue needs it to replay
        // the call later.
        ShowLoadingCommand command = new ShowLoadingCommand();
        // Under this class's strategy, beforeApply removes an earlier ShowLoadingCommand from the
        // queue and appends this one at the end.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply. That matters only for one-execution commands, which
        // then stay queued until a view attaches and receives them.
        if (hasNotView()) return;
        // Live delivery calls the view method directly rather than command.apply; apply is used
        // when the queue is replayed.
        for (HostEditView view : views) view.showLoading();
        // afterApply hands the delivered command back to its strategy. The add-to-end-single
        // strategy removes nothing at this point, so the call stays queued for future views.
        viewCommands.afterApply(command);
    }

    /**
     * A hide that follows a show keeps both commands in call order. A view that attaches then
     * replays show followed by hide and finishes with hideLoading applied last.
     */
    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.hideLoading();
        viewCommands.afterApply(command);
    }

    /**
     * Works like the loading pair: two classes, each kept at most once in the queue. The order of
     * their latest calls decides which one a new view receives last.
     */
    @Override
    public void showEmptyView() {
        ShowEmptyViewCommand command = new ShowEmptyViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showEmptyView();
        viewCommands.afterApply(command);
    }

    /**
     * For example, hide, show, hide leaves show then hide queued, so replay ends with
     * hideEmptyView.
     */
    @Override
    public void hideEmptyView() {
        HideEmptyViewCommand command = new HideEmptyViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.hideEmptyView();
        viewCommands.afterApply(command);
    }

    /**
     * Runs once. With a view attached, the command is delivered and then dropped by afterApply.
     * With no view attached, it waits in the queue, is applied to the next view that attaches, and
     * is then gone.
     */
    @Override
    public void finishView() {
        FinishViewCommand command = new FinishViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.finishView();
        viewCommands.afterApply(command);
    }

    /**
     * Only the latest username is kept. Calls with root and then admin leave one command holding
     * admin for a view that attaches later. A null is stored and passed on as given.
     */
    @Override
    public void showUsername(String username) {
        ShowUsernameCommand command = new ShowUsernameCommand(username);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showUsername(username);
        viewCommands.afterApply(command);
    }

    /**
     * One-time command: a view that attaches after delivery does not receive it again, but a view
     * that attaches while the command is still queued does.
     */
    @Override
    public void openIdentityPicker(Long identityId, boolean isSharedVault) {
        // identityId is a boxed Long and is carried unchanged, null included, into both the
        // command and the live call.
        OpenIdentityPickerCommand command = new OpenIdentityPickerCommand(identityId, isSharedVault);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openIdentityPicker(identityId, isSharedVault);
        viewCommands.afterApply(command);
    }

    /**
     * Only the last flag is replayed: true followed by false leaves false queued.
     */
    @Override
    public void updateUsernameFieldVisibility(boolean visible) {
        UpdateUsernameFieldVisibilityCommand command = new UpdateUsernameFieldVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateUsernameFieldVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * Both arguments travel in one command, so replay restores the icon state and its active flag
     * together. Any later call replaces the pair.
     */
    @Override
    public void showKeyIcon(IdentityEditorLayout.PasswordOption iconState, boolean isActive) {
        ShowKeyIconCommand command = new ShowKeyIconCommand(iconState, isActive);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showKeyIcon(iconState, isActive);
        viewCommands.afterApply(command);
    }

    /**
     * The latest team name wins for a reattached view. It is independent of
     * updateTeamBadgeVisibility, which is a separate class with its own last value.
     */
    @Override
    public void showTeamName(String teamName) {
        ShowTeamNameCommand command = new ShowTeamNameCommand(teamName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showTeamName(teamName);
        viewCommands.afterApply(command);
    }

    /**
     * vaultId may be null as a boxed Long. The last value, null or not, is what a newly attached
     * view receives on replay.
     */
    @Override
    public void updateEditorsState(Long vaultId) {
        UpdateEditorsStateCommand command = new UpdateEditorsStateCommand(vaultId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateEditorsState(vaultId);
        viewCommands.afterApply(command);
    }

    /**
     * The latest password string stays held in the queued command for as long as it is the last
     * showPassword call, so a view that attaches receives it again.
     */
    @Override
    public void showPassword(String password) {
        ShowPasswordCommand command = new ShowPasswordCommand(password);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showPassword(password);
        viewCommands.afterApply(command);
    }

    /**
     * This is separate from updateRevealPasswordButtonVisibility, so the field flag and the reveal
     * button flag each keep their own last value.
     */
    @Override
    public void updatePasswordFieldVisibility(boolean visible) {
        UpdatePasswordFieldVisibilityCommand command = new UpdatePasswordFieldVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updatePasswordFieldVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The last flag for the key section is kept apart from the identity section flag.
     */
    @Override
    public void updateKeySectionVisibility(boolean visible) {
        UpdateKeySectionVisibilityCommand command = new UpdateKeySectionVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateKeySectionVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * Works like showKeyIcon but takes a FieldMode state. The two icon commands are separate
     * classes and never replace each other.
     */
    @Override
    public void showIdentityIcon(IdentityEditorLayout.FieldMode iconState, boolean isActive) {
        ShowIdentityIconCommand command = new ShowIdentityIconCommand(iconState, isActive);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showIdentityIcon(iconState, isActive);
        viewCommands.afterApply(command);
    }

    /**
     * The command holds the list reference it receives, with no copy made here, so replay hands a
     * new view that same list object as it stands at replay time.
     */
    @Override
    public void showEnvironmentVariables(List<Pair<String, String>> variables) {
        ShowEnvironmentVariablesCommand command = new ShowEnvironmentVariablesCommand(variables);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showEnvironmentVariables(variables);
        viewCommands.afterApply(command);
    }

    /**
     * The latest key title is replayed. showMultikeyTitle is kept separately, so both titles may
     * be replayed to one view.
     */
    @Override
    public void showKeyTitle(String keyTitle) {
        ShowKeyTitleCommand command = new ShowKeyTitleCommand(keyTitle);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showKeyTitle(keyTitle);
        viewCommands.afterApply(command);
    }

    /**
     * Each inheritance label (username, password, key, identity) has its own command class, so a
     * call for one never removes another's queued value.
     */
    @Override
    public void showUsernameInheritance(String inheritanceName) {
        ShowUsernameInheritanceCommand command = new ShowUsernameInheritanceCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showUsernameInheritance(inheritanceName);
        viewCommands.afterApply(command);
    }

    /**
     * For example, showPasswordInheritance with a group name and then with null leaves one queued
     * command holding null for a new view.
     */
    @Override
    public void showPasswordInheritance(String inheritanceName) {
        ShowPasswordInheritanceCommand command = new ShowPasswordInheritanceCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showPasswordInheritance(inheritanceName);
        viewCommands.afterApply(command);
    }

    /**
     * The latest identity title is replayed. It shares nothing with the identity icon or mode
     * commands, each of which keeps its own last call.
     */
    @Override
    public void showIdentityTitle(String identityTitle) {
        ShowIdentityTitleCommand command = new ShowIdentityTitleCommand(identityTitle);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showIdentityTitle(identityTitle);
        viewCommands.afterApply(command);
    }

    /**
     * One-time, like the identity picker. keyId and the shared vault flag are stored, so a queued
     * call reaches a later view with the same arguments.
     */
    @Override
    public void openKeyPicker(Long keyId, boolean isSharedVault) {
        OpenKeyPickerCommand command = new OpenKeyPickerCommand(keyId, isSharedVault);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openKeyPicker(keyId, isSharedVault);
        viewCommands.afterApply(command);
    }

    /**
     * Section flag for identities. A view that attaches gets it alongside the attach and detach
     * identity button flags, in the order their latest calls were made.
     */
    @Override
    public void updateIdentitySectionVisibility(boolean visible) {
        UpdateIdentitySectionVisibilityCommand command = new UpdateIdentitySectionVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateIdentitySectionVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The attach and detach buttons use separate commands, so both last flags are replayed. For
     * example, attach false then detach true leaves both commands queued.
     */
    @Override
    public void updateAttachIdentityButtonVisibility(boolean visible) {
        UpdateAttachIdentityButtonVisibilityCommand command = new UpdateAttachIdentityButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateAttachIdentityButtonVisibility(visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyInheritance(String inheritanceName) {
        ShowKeyInheritanceCommand command = new ShowKeyInheritanceCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showKeyInheritance(inheritanceName);
        viewCommands.afterApply(command);
    }

    /**
     * The multikey title is kept apart from the multikey button flag, so a new view gets both the
     * last text and the last visibility.
     */
    @Override
    public void showMultikeyTitle(String multikeyTitle) {
        ShowMultikeyTitleCommand command = new ShowMultikeyTitleCommand(multikeyTitle);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showMultikeyTitle(multikeyTitle);
        viewCommands.afterApply(command);
    }

    /**
     * The hint text is kept apart from the username value itself, so a view that attaches gets the
     * latest of each.
     */
    @Override
    public void showUsernameHint(String usernameHint) {
        ShowUsernameHintCommand command = new ShowUsernameHintCommand(usernameHint);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showUsernameHint(usernameHint);
        viewCommands.afterApply(command);
    }

    /**
     * The key type replays independently of the key title; a call to one leaves the other's queued
     * value in place.
     */
    @Override
    public void showKeyType(String keyType) {
        ShowKeyTypeCommand command = new ShowKeyTypeCommand(keyType);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showKeyType(keyType);
        viewCommands.afterApply(command);
    }

    /**
     * The latest detach-identity flag replaces only the previous command of this same class.
     */
    @Override
    public void updateDetachIdentityButtonVisibility(boolean visible) {
        UpdateDetachIdentityButtonVisibilityCommand command = new UpdateDetachIdentityButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateDetachIdentityButtonVisibility(visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void openSnippetPicker(Long snippetId) {
        OpenSnippetPickerCommand command = new OpenSnippetPickerCommand(snippetId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openSnippetPicker(snippetId);
        viewCommands.afterApply(command);
    }

    /**
     * The key buttons mirror the identity buttons: the attach and detach flags for keys are two
     * classes, each replayed with its last value.
     */
    @Override
    public void updateAttachKeyButtonVisibility(boolean visible) {
        UpdateAttachKeyButtonVisibilityCommand command = new UpdateAttachKeyButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateAttachKeyButtonVisibility(visible);
        viewCommands.afterApply(command);
    }

    @Override
    public void openProxyEditor(Proxy proxy, Long proxyHostId) {
        OpenProxyEditorCommand command = new OpenProxyEditorCommand(proxy, proxyHostId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openProxyEditor(proxy, proxyHostId);
        viewCommands.afterApply(command);
    }

    /**
     * Calling true and then true again still leaves a single queued command, the second one.
     */
    @Override
    public void updateDetachKeyButtonVisibility(boolean visible) {
        UpdateDetachKeyButtonVisibilityCommand command = new UpdateDetachKeyButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateDetachKeyButtonVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The password hint replays separately from the password value and from the password
     * inheritance label.
     */
    @Override
    public void showPasswordHint(String passwordHint) {
        ShowPasswordHintCommand command = new ShowPasswordHintCommand(passwordHint);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showPasswordHint(passwordHint);
        viewCommands.afterApply(command);
    }

    /**
     * Only the last multikey button flag is replayed; each new call removes the earlier one and is
     * appended at the end.
     */
    @Override
    public void updateMultikeyButtonVisibility(boolean visible) {
        UpdateMultikeyButtonVisibilityCommand command = new UpdateMultikeyButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateMultikeyButtonVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * Takes no arguments, so a queued call reaches the next attached view as it was made and is
     * then removed.
     */
    @Override
    public void openCharsetScreen() {
        OpenCharsetScreenCommand command = new OpenCharsetScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openCharsetScreen();
        viewCommands.afterApply(command);
    }

    @Override
    public void showIdentityInheritance(String inheritanceName) {
        ShowIdentityInheritanceCommand command = new ShowIdentityInheritanceCommand(inheritanceName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showIdentityInheritance(inheritanceName);
        viewCommands.afterApply(command);
    }

    /**
     * The mode arrives as a String. A new view is given its last value, next to the last selector
     * visibility flag.
     */
    @Override
    public void showCredentialsMode(String credentialsMode) {
        ShowCredentialsModeCommand command = new ShowCredentialsModeCommand(credentialsMode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showCredentialsMode(credentialsMode);
        viewCommands.afterApply(command);
    }

    /**
     * variable and index are delivered together once. The index is stored as given, with no range
     * check here.
     */
    @Override
    public void openEnvironmentVariable(String variable, int index) {
        OpenEnvironmentVariableCommand command = new OpenEnvironmentVariableCommand(variable, index);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openEnvironmentVariable(variable, index);
        viewCommands.afterApply(command);
    }

    /**
     * One-time, like the edit variant. Two calls made while no view is attached both stay queued,
     * and both run on the next attach.
     */
    @Override
    public void openNewEnvironmentVariable() {
        OpenNewEnvironmentVariableCommand command = new OpenNewEnvironmentVariableCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openNewEnvironmentVariable();
        viewCommands.afterApply(command);
    }

    /**
     * Selector visibility and the mode text are separate classes, so hiding the selector does not
     * drop the queued mode.
     */
    @Override
    public void updateCredentialsModeSelectorVisibility(boolean visible) {
        UpdateCredentialsModeSelectorVisibilityCommand command = new UpdateCredentialsModeSelectorVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateCredentialsModeSelectorVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * One-time. If it is queued while no view is attached, the next attach receives it and then
     * removes it.
     */
    @Override
    public void openColorSchemeScreen() {
        OpenColorSchemeScreenCommand command = new OpenColorSchemeScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openColorSchemeScreen();
        viewCommands.afterApply(command);
    }

    /**
     * Delivered once, so a view that attaches after delivery does not receive openUpgradeScreen
     * again.
     */
    @Override
    public void openUpgradeScreen() {
        OpenUpgradeScreenCommand command = new OpenUpgradeScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openUpgradeScreen();
        viewCommands.afterApply(command);
    }

    /**
     * The last reveal-button flag is replayed, apart from the password field flag.
     */
    @Override
    public void updateRevealPasswordButtonVisibility(boolean visible) {
        UpdateRevealPasswordButtonVisibilityCommand command = new UpdateRevealPasswordButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateRevealPasswordButtonVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The badge flag is kept apart from the team name text, and each keeps its own last value.
     */
    @Override
    public void updateTeamBadgeVisibility(boolean visible) {
        UpdateTeamBadgeVisibilityCommand command = new UpdateTeamBadgeVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.updateTeamBadgeVisibility(visible);
        viewCommands.afterApply(command);
    }

    /**
     * The EditMode value given last is the one replayed; each new call replaces the previous mode.
     */
    @Override
    public void showIdentityMode(IdentityEditorLayout.EditMode mode) {
        ShowIdentityModeCommand command = new ShowIdentityModeCommand(mode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showIdentityMode(mode);
        viewCommands.afterApply(command);
    }

    /**
     * hostChainId may be null as a boxed Long and is passed on unchanged. The command runs once.
     */
    @Override
    public void openHostChainEditor(Long hostChainId) {
        OpenHostChainEditorCommand command = new OpenHostChainEditorCommand(hostChainId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.openHostChainEditor(hostChainId);
        viewCommands.afterApply(command);
    }

    /**
     * Although named show, this command runs once: the ConflictItem and the flag reach one
     * delivery and are not replayed to views that attach afterwards.
     */
    @Override
    public void showVaultFlow(ConflictItem vaultFlowData, boolean isEnabled) {
        ShowVaultFlowCommand command = new ShowVaultFlowCommand(vaultFlowData, isEnabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostEditView view : views) view.showVaultFlow(vaultFlowData, isEnabled);
        viewCommands.afterApply(command);
    }

    /**
     * A non-static inner class, so each instance holds a reference to this view state, although
     * apply uses only the view it is given.
     */
    public class ShowLoadingCommand extends ViewCommand<HostEditView> {
        ShowLoadingCommand() {
            // The tag equals the method name, but AddToEndSingleStrategy matches on the command
            // class, not on the tag.
            super("showLoading", AddToEndSingleStrategy.class);
        }

        /**
         * Called when the queue is replayed to a newly attached view.
         */
        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<HostEditView> {
        HideLoadingCommand() {
            // This is a different class from ShowLoadingCommand, so adding one never removes the
            // other from the queue.
            super("hideLoading", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowEmptyViewCommand extends ViewCommand<HostEditView> {
        ShowEmptyViewCommand() {
            super("showEmptyView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showEmptyView();
        }
    }

    public class HideEmptyViewCommand extends ViewCommand<HostEditView> {
        HideEmptyViewCommand() {
            super("hideEmptyView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.hideEmptyView();
        }
    }

    /**
     * Takes no arguments. There is one instance per call, and it is removed from the queue after
     * it reaches a view.
     */
    public class FinishViewCommand extends ViewCommand<HostEditView> {
        FinishViewCommand() {
            // Under OneExecutionStateStrategy, afterApply removes this command once it has been
            // delivered.
            super("finishView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.finishView();
        }
    }

    /**
     * Public final fields hold the call's arguments. The constructor is package-private, so only
     * code in this package creates these commands.
     */
    public class ShowUsernameCommand extends ViewCommand<HostEditView> {
        public final String username;
        ShowUsernameCommand(String username) {
            super("showUsername", AddToEndSingleStrategy.class);
            // Kept as given, null included, and passed back on replay.
            this.username = username;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showUsername(username);
        }
    }

    /**
     * Holds the identity id and the vault flag, so a queued call is delivered with the values from
     * its own call.
     */
    public class OpenIdentityPickerCommand extends ViewCommand<HostEditView> {
        public final Long identityId;
        public final boolean isSharedVault;
        OpenIdentityPickerCommand(Long identityId, boolean isSharedVault) {
            // With one-execution strategy, the command stays queued only until a view receives it.
            super("openIdentityPicker", OneExecutionStateStrategy.class);
            this.identityId = identityId;
            this.isSharedVault = isSharedVault;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openIdentityPicker(identityId, isSharedVault);
        }
    }

    /**
     * visible is fixed at construction, so replay shows the flag as it was when the call was made.
     */
    public class UpdateUsernameFieldVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateUsernameFieldVisibilityCommand(boolean visible) {
            super("updateUsernameFieldVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateUsernameFieldVisibility(visible);
        }
    }

    /**
     * Holds the PasswordOption and the active flag from one call. A later ShowKeyIconCommand
     * replaces the whole command, not a single field.
     */
    public class ShowKeyIconCommand extends ViewCommand<HostEditView> {
        public final IdentityEditorLayout.PasswordOption iconState;
        public final boolean isActive;
        ShowKeyIconCommand(IdentityEditorLayout.PasswordOption iconState, boolean isActive) {
            super("showKeyIcon", AddToEndSingleStrategy.class);
            this.iconState = iconState;
            this.isActive = isActive;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showKeyIcon(iconState, isActive);
        }
    }

    /**
     * teamName is stored as passed, and a null reaches the view unchanged on replay.
     */
    public class ShowTeamNameCommand extends ViewCommand<HostEditView> {
        public final String teamName;
        ShowTeamNameCommand(String teamName) {
            super("showTeamName", AddToEndSingleStrategy.class);
            this.teamName = teamName;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showTeamName(teamName);
        }
    }

    public class UpdateEditorsStateCommand extends ViewCommand<HostEditView> {
        public final Long vaultId;
        UpdateEditorsStateCommand(Long vaultId) {
            super("updateEditorsState", AddToEndSingleStrategy.class);
            this.vaultId = vaultId;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateEditorsState(vaultId);
        }
    }

    /**
     * The password stays in this field for as long as the command remains in the queue.
     */
    public class ShowPasswordCommand extends ViewCommand<HostEditView> {
        public final String password;
        ShowPasswordCommand(String password) {
            super("showPassword", AddToEndSingleStrategy.class);
            this.password = password;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showPassword(password);
        }
    }

    /**
     * This command leaves the queue only when another command of this class arrives.
     */
    public class UpdatePasswordFieldVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdatePasswordFieldVisibilityCommand(boolean visible) {
            super("updatePasswordFieldVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updatePasswordFieldVisibility(visible);
        }
    }

    public class UpdateKeySectionVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateKeySectionVisibilityCommand(boolean visible) {
            super("updateKeySectionVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateKeySectionVisibility(visible);
        }
    }

    public class ShowIdentityIconCommand extends ViewCommand<HostEditView> {
        public final IdentityEditorLayout.FieldMode iconState;
        public final boolean isActive;
        ShowIdentityIconCommand(IdentityEditorLayout.FieldMode iconState, boolean isActive) {
            super("showIdentityIcon", AddToEndSingleStrategy.class);
            this.iconState = iconState;
            this.isActive = isActive;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showIdentityIcon(iconState, isActive);
        }
    }

    /**
     * Stores the list reference it is given; nothing here copies or wraps it.
     */
    public class ShowEnvironmentVariablesCommand extends ViewCommand<HostEditView> {
        public final List<Pair<String, String>> variables;
        ShowEnvironmentVariablesCommand(List<Pair<String, String>> variables) {
            super("showEnvironmentVariables", AddToEndSingleStrategy.class);
            this.variables = variables;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showEnvironmentVariables(variables);
        }
    }

    /**
     * keyTitle is fixed per command, so the replayed value is whatever the last call passed.
     */
    public class ShowKeyTitleCommand extends ViewCommand<HostEditView> {
        public final String keyTitle;
        ShowKeyTitleCommand(String keyTitle) {
            super("showKeyTitle", AddToEndSingleStrategy.class);
            this.keyTitle = keyTitle;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showKeyTitle(keyTitle);
        }
    }

    public class ShowUsernameInheritanceCommand extends ViewCommand<HostEditView> {
        public final String inheritanceName;
        ShowUsernameInheritanceCommand(String inheritanceName) {
            super("showUsernameInheritance", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showUsernameInheritance(inheritanceName);
        }
    }

    public class ShowPasswordInheritanceCommand extends ViewCommand<HostEditView> {
        public final String inheritanceName;
        ShowPasswordInheritanceCommand(String inheritanceName) {
            super("showPasswordInheritance", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showPasswordInheritance(inheritanceName);
        }
    }

    public class ShowIdentityTitleCommand extends ViewCommand<HostEditView> {
        public final String identityTitle;
        ShowIdentityTitleCommand(String identityTitle) {
            super("showIdentityTitle", AddToEndSingleStrategy.class);
            this.identityTitle = identityTitle;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showIdentityTitle(identityTitle);
        }
    }

    /**
     * Carries the key id and the vault flag for a single delivery.
     */
    public class OpenKeyPickerCommand extends ViewCommand<HostEditView> {
        public final Long keyId;
        public final boolean isSharedVault;
        OpenKeyPickerCommand(Long keyId, boolean isSharedVault) {
            super("openKeyPicker", OneExecutionStateStrategy.class);
            this.keyId = keyId;
            this.isSharedVault = isSharedVault;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openKeyPicker(keyId, isSharedVault);
        }
    }

    public class UpdateIdentitySectionVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateIdentitySectionVisibilityCommand(boolean visible) {
            super("updateIdentitySectionVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateIdentitySectionVisibility(visible);
        }
    }

    public class UpdateAttachIdentityButtonVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateAttachIdentityButtonVisibilityCommand(boolean visible) {
            super("updateAttachIdentityButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateAttachIdentityButtonVisibility(visible);
        }
    }

    public class ShowKeyInheritanceCommand extends ViewCommand<HostEditView> {
        public final String inheritanceName;
        ShowKeyInheritanceCommand(String inheritanceName) {
            super("showKeyInheritance", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showKeyInheritance(inheritanceName);
        }
    }

    public class ShowMultikeyTitleCommand extends ViewCommand<HostEditView> {
        public final String multikeyTitle;
        ShowMultikeyTitleCommand(String multikeyTitle) {
            super("showMultikeyTitle", AddToEndSingleStrategy.class);
            this.multikeyTitle = multikeyTitle;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showMultikeyTitle(multikeyTitle);
        }
    }

    /**
     * usernameHint is stored as given; nothing here trims or checks it.
     */
    public class ShowUsernameHintCommand extends ViewCommand<HostEditView> {
        public final String usernameHint;
        ShowUsernameHintCommand(String usernameHint) {
            super("showUsernameHint", AddToEndSingleStrategy.class);
            this.usernameHint = usernameHint;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showUsernameHint(usernameHint);
        }
    }

    public class ShowKeyTypeCommand extends ViewCommand<HostEditView> {
        public final String keyType;
        ShowKeyTypeCommand(String keyType) {
            super("showKeyType", AddToEndSingleStrategy.class);
            this.keyType = keyType;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showKeyType(keyType);
        }
    }

    public class UpdateDetachIdentityButtonVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateDetachIdentityButtonVisibilityCommand(boolean visible) {
            super("updateDetachIdentityButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateDetachIdentityButtonVisibility(visible);
        }
    }

    /**
     * One-time carrier for snippetId; the boxed value may be null.
     */
    public class OpenSnippetPickerCommand extends ViewCommand<HostEditView> {
        public final Long snippetId;
        OpenSnippetPickerCommand(Long snippetId) {
            super("openSnippetPicker", OneExecutionStateStrategy.class);
            this.snippetId = snippetId;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openSnippetPicker(snippetId);
        }
    }

    public class UpdateAttachKeyButtonVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateAttachKeyButtonVisibilityCommand(boolean visible) {
            super("updateAttachKeyButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateAttachKeyButtonVisibility(visible);
        }
    }

    /**
     * Holds both fields, so openProxyEditor is delivered with both values from one call.
     */
    public class OpenProxyEditorCommand extends ViewCommand<HostEditView> {
        public final Proxy proxy;
        public final Long proxyHostId;
        OpenProxyEditorCommand(Proxy proxy, Long proxyHostId) {
            super("openProxyEditor", OneExecutionStateStrategy.class);
            this.proxy = proxy;
            this.proxyHostId = proxyHostId;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openProxyEditor(proxy, proxyHostId);
        }
    }

    public class UpdateDetachKeyButtonVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateDetachKeyButtonVisibilityCommand(boolean visible) {
            super("updateDetachKeyButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateDetachKeyButtonVisibility(visible);
        }
    }

    public class ShowPasswordHintCommand extends ViewCommand<HostEditView> {
        public final String passwordHint;
        ShowPasswordHintCommand(String passwordHint) {
            super("showPasswordHint", AddToEndSingleStrategy.class);
            this.passwordHint = passwordHint;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showPasswordHint(passwordHint);
        }
    }

    public class UpdateMultikeyButtonVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateMultikeyButtonVisibilityCommand(boolean visible) {
            super("updateMultikeyButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateMultikeyButtonVisibility(visible);
        }
    }

    /**
     * Has no fields: the command only carries the openCharsetScreen call and is dropped after one
     * delivery.
     */
    public class OpenCharsetScreenCommand extends ViewCommand<HostEditView> {
        OpenCharsetScreenCommand() {
            super("openCharsetScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openCharsetScreen();
        }
    }

    public class ShowIdentityInheritanceCommand extends ViewCommand<HostEditView> {
        public final String inheritanceName;
        ShowIdentityInheritanceCommand(String inheritanceName) {
            super("showIdentityInheritance", AddToEndSingleStrategy.class);
            this.inheritanceName = inheritanceName;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showIdentityInheritance(inheritanceName);
        }
    }

    public class ShowCredentialsModeCommand extends ViewCommand<HostEditView> {
        public final String credentialsMode;
        ShowCredentialsModeCommand(String credentialsMode) {
            super("showCredentialsMode", AddToEndSingleStrategy.class);
            this.credentialsMode = credentialsMode;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showCredentialsMode(credentialsMode);
        }
    }

    /**
     * index is kept as an int, with no bounds check in this class.
     */
    public class OpenEnvironmentVariableCommand extends ViewCommand<HostEditView> {
        public final String variable;
        public final int index;
        OpenEnvironmentVariableCommand(String variable, int index) {
            super("openEnvironmentVariable", OneExecutionStateStrategy.class);
            this.variable = variable;
            this.index = index;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openEnvironmentVariable(variable, index);
        }
    }

    /**
     * Each call makes a new instance. The one-execution strategy adds every instance instead of
     * replacing earlier ones, so none is lost while no view is attached.
     */
    public class OpenNewEnvironmentVariableCommand extends ViewCommand<HostEditView> {
        OpenNewEnvironmentVariableCommand() {
            super("openNewEnvironmentVariable", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openNewEnvironmentVariable();
        }
    }

    public class UpdateCredentialsModeSelectorVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateCredentialsModeSelectorVisibilityCommand(boolean visible) {
            super("updateCredentialsModeSelectorVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateCredentialsModeSelectorVisibility(visible);
        }
    }

    public class OpenColorSchemeScreenCommand extends ViewCommand<HostEditView> {
        OpenColorSchemeScreenCommand() {
            super("openColorSchemeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openColorSchemeScreen();
        }
    }

    /**
     * Has the same one-time shape as the charset and color scheme commands.
     */
    public class OpenUpgradeScreenCommand extends ViewCommand<HostEditView> {
        OpenUpgradeScreenCommand() {
            super("openUpgradeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openUpgradeScreen();
        }
    }

    public class UpdateRevealPasswordButtonVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateRevealPasswordButtonVisibilityCommand(boolean visible) {
            super("updateRevealPasswordButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateRevealPasswordButtonVisibility(visible);
        }
    }

    public class UpdateTeamBadgeVisibilityCommand extends ViewCommand<HostEditView> {
        public final boolean visible;
        UpdateTeamBadgeVisibilityCommand(boolean visible) {
            super("updateTeamBadgeVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.updateTeamBadgeVisibility(visible);
        }
    }

    /**
     * mode is an IdentityEditorLayout.EditMode fixed at construction.
     */
    public class ShowIdentityModeCommand extends ViewCommand<HostEditView> {
        public final IdentityEditorLayout.EditMode mode;
        ShowIdentityModeCommand(IdentityEditorLayout.EditMode mode) {
            super("showIdentityMode", AddToEndSingleStrategy.class);
            this.mode = mode;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showIdentityMode(mode);
        }
    }

    /**
     * hostChainId travels unchanged, and the strategy removes the command after its single
     * delivery.
     */
    public class OpenHostChainEditorCommand extends ViewCommand<HostEditView> {
        public final Long hostChainId;
        OpenHostChainEditorCommand(Long hostChainId) {
            super("openHostChainEditor", OneExecutionStateStrategy.class);
            this.hostChainId = hostChainId;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.openHostChainEditor(hostChainId);
        }
    }

    /**
     * Uses OneExecutionStateStrategy, although the other show commands in this class keep their
     * last call.
     */
    public class ShowVaultFlowCommand extends ViewCommand<HostEditView> {
        public final ConflictItem vaultFlowData;
        public final boolean isEnabled;
        ShowVaultFlowCommand(ConflictItem vaultFlowData, boolean isEnabled) {
            // The ConflictItem reference and the flag are delivered once and then removed from the
            // queue.
            super("showVaultFlow", OneExecutionStateStrategy.class);
            this.vaultFlowData = vaultFlowData;
            this.isEnabled = isEnabled;
        }

        @Override
        public void apply(HostEditView mvpView) {
            mvpView.showVaultFlow(vaultFlowData, isEnabled);
        }
    }
}
