/*
 * Forwards each key-editor view call to the attached views and queues it as a Moxy command, so a
 * view that attaches later is brought up to date. The boolean given at construction sets six
 * commands either to keep their latest call or to deliver once. With it true, the key pair, the
 * generating state and the key data are one-time, while the save, the import flag and the delete
 * are kept. With it false the two groups swap. The key info is always one-time, and every
 * remaining command keeps its latest call.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;
import com.server.auditor.ssh.client.widget.ProgressButton;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/**
 * Moxy view state for KeyEditView. Messages, the pick of a key, the save and the delete are delivered
 * once; every other command keeps its last call, which a view that attaches again receives. For the
 * hardware security key generator the key pair, the generating state and the key's data are delivered
 * once instead, and the save, the import and the delete keep their last call.
 */
public class KeyEditViewState extends MvpViewState<KeyEditView> implements KeyEditView {

    /**
     * Read by the inner command constructors, which is why those classes are non-static. Being
     * final, it gives every command built by one instance the same mode.
     */
    private final boolean forSecurityKey;

    /**
     * The no-argument form uses false: the key pair, generating and key-data commands are kept,
     * and the saved, imported and deleted commands are one-time.
     */
    public KeyEditViewState() {
        this(false);
    }

    public KeyEditViewState(boolean forSecurityKey) {
        this.forSecurityKey = forSecurityKey;
    }

    /**
     * Maps a flag to a strategy, with true giving one-time delivery and false keeping the latest
     * call. For example, when forSecurityKey is true, strategy(forSecurityKey) is
     * OneExecutionStateStrategy and strategy(!forSecurityKey) is AddToEndSingleStrategy.
     */
    private static Class<? extends StateStrategy> strategy(boolean once) {
        return once ? OneExecutionStateStrategy.class : AddToEndSingleStrategy.class;
    }

    /**
     * One-time in both modes; if no view is attached it waits in the queue, reaches the next view
     * once and is then removed.
     */
    @Override
    public void showKeyInfo(ConnectionInfo connectionInfo) {
        ShowKeyInfoCommand command = new ShowKeyInfoCommand(connectionInfo);
        viewCommands.beforeApply(command);
        // Stopping before afterApply leaves the command queued whatever its strategy, which is how
        // one-time commands sent while detached still arrive.
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showKeyInfo(connectionInfo);
        viewCommands.afterApply(command);
    }

    /**
     * Kept, so a reattached view gets the latest passphrase visibility.
     */
    @Override
    public void setPassphraseVisible(boolean isVisible) {
        SetPassphraseVisibleCommand command = new SetPassphraseVisibleCommand(isVisible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setPassphraseVisible(isVisible);
        viewCommands.afterApply(command);
    }

    /**
     * The flag is passed straight to the view; this class does not turn arePassphrasesIdentical
     * into an enabled state.
     */
    @Override
    public void setGenerateEnabled(boolean arePassphrasesIdentical) {
        SetGenerateEnabledCommand command = new SetGenerateEnabledCommand(arePassphrasesIdentical);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setGenerateEnabled(arePassphrasesIdentical);
        viewCommands.afterApply(command);
    }

    /**
     * Its strategy depends on the mode: kept for ordinary keys, so both key strings are replayed
     * on every attach; one-time for the security key generator.
     */
    @Override
    public void showKeyPair(String publicKey, String privateKey) {
        ShowKeyPairCommand command = new ShowKeyPairCommand(publicKey, privateKey);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showKeyPair(publicKey, privateKey);
        viewCommands.afterApply(command);
    }

    /**
     * Kept, so only the latest ProgressButton state is replayed.
     */
    @Override
    public void setButtonState(ProgressButton.ButtonState buttonState) {
        SetButtonStateCommand command = new SetButtonStateCommand(buttonState);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setButtonState(buttonState);
        viewCommands.afterApply(command);
    }

    /**
     * Follows the same mode rule as showKeyPair: kept when forSecurityKey is false, one-time when
     * it is true.
     */
    @Override
    public void showGenerating() {
        ShowGeneratingCommand command = new ShowGeneratingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showGenerating();
        viewCommands.afterApply(command);
    }

    /**
     * Kept; name and type are queued as separate commands, so both are replayed.
     */
    @Override
    public void showKeyName(String keyName) {
        ShowKeyNameCommand command = new ShowKeyNameCommand(keyName);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showKeyName(keyName);
        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyType(String keyType) {
        ShowKeyTypeCommand command = new ShowKeyTypeCommand(keyType);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showKeyType(keyType);
        viewCommands.afterApply(command);
    }

    /**
     * The inverse of showKeyPair: one-time for ordinary keys, and kept for the security key
     * generator, where every reattached view receives showSavedKey again.
     */
    @Override
    public void showSavedKey() {
        ShowSavedKeyCommand command = new ShowSavedKeyCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showSavedKey();
        viewCommands.afterApply(command);
    }

    /**
     * Also inverse: one-time for ordinary keys, kept with the latest flag in security key mode.
     */
    @Override
    public void setKeyImported(boolean isImported) {
        SetKeyImportedCommand command = new SetKeyImportedCommand(isImported);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setKeyImported(isImported);
        viewCommands.afterApply(command);
    }

    /**
     * The value is forwarded under its name isNameEmpty, with no mapping in this class between
     * emptiness and enabled.
     */
    @Override
    public void setSaveButtonEnabled(boolean isNameEmpty) {
        SetSaveButtonEnabledCommand command = new SetSaveButtonEnabledCommand(isNameEmpty);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setSaveButtonEnabled(isNameEmpty);
        viewCommands.afterApply(command);
    }

    /**
     * Kept, so only the latest public key visibility is replayed.
     */
    @Override
    public void setPublicKeyVisible(boolean isVisible) {
        SetPublicKeyVisibleCommand command = new SetPublicKeyVisibleCommand(isVisible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setPublicKeyVisible(isVisible);
        viewCommands.afterApply(command);
    }

    /**
     * Follows the mode rule of showKeyPair. The key data and the name travel in one command and
     * are replayed together or not at all.
     */
    @Override
    public void showKeyData(EditKeyData keyData, String name) {
        ShowKeyDataCommand command = new ShowKeyDataCommand(keyData, name);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showKeyData(keyData, name);
        viewCommands.afterApply(command);
    }

    /**
     * Kept, so the latest loading visibility is replayed on attach.
     */
    @Override
    public void setLoadingVisible(boolean isVisible) {
        SetLoadingVisibleCommand command = new SetLoadingVisibleCommand(isVisible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setLoadingVisible(isVisible);
        viewCommands.afterApply(command);
    }

    /**
     * Kept, so only the latest enabled flag is replayed.
     */
    @Override
    public void setDeleteEnabled(boolean enabled) {
        SetDeleteEnabledCommand command = new SetDeleteEnabledCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.setDeleteEnabled(enabled);
        viewCommands.afterApply(command);
    }

    /**
     * Follows the inverse rule of showSavedKey: one-time for ordinary keys, and kept in security
     * key mode.
     */
    @Override
    public void showKeyDeleted() {
        ShowKeyDeletedCommand command = new ShowKeyDeletedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showKeyDeleted();
        viewCommands.afterApply(command);
    }

    /**
     * Kept even with no argument: once called, every later attach receives showNameError again
     * unless another call replaces it.
     */
    @Override
    public void showNameError() {
        ShowNameErrorCommand command = new ShowNameErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (KeyEditView view : views) view.showNameError();
        viewCommands.afterApply(command);
    }

    /**
     * Each command stores its call's arguments in final fields so replay can repeat the call with
     * the same values; this one is one-time in both modes.
     */
    public class ShowKeyInfoCommand extends ViewCommand<KeyEditView> {
        public final ConnectionInfo connectionInfo;
        ShowKeyInfoCommand(ConnectionInfo connectionInfo) {
            super("showKeyInfo", OneExecutionStateStrategy.class);
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showKeyInfo(connectionInfo);
        }
    }

    public class SetPassphraseVisibleCommand extends ViewCommand<KeyEditView> {
        public final boolean isVisible;
        SetPassphraseVisibleCommand(boolean isVisible) {
            super("setPassphraseVisible", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setPassphraseVisible(isVisible);
        }
    }

    public class SetGenerateEnabledCommand extends ViewCommand<KeyEditView> {
        public final boolean arePassphrasesIdentical;
        SetGenerateEnabledCommand(boolean arePassphrasesIdentical) {
            super("setGenerateEnabled", AddToEndSingleStrategy.class);
            this.arePassphrasesIdentical = arePassphrasesIdentical;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setGenerateEnabled(arePassphrasesIdentical);
        }
    }

    public class ShowKeyPairCommand extends ViewCommand<KeyEditView> {
        public final String publicKey;
        public final String privateKey;
        ShowKeyPairCommand(String publicKey, String privateKey) {
            // strategy reads the outer instance's forSecurityKey when this command is built, so
            // the mode is fixed per view state and not per call.
            super("showKeyPair", strategy(forSecurityKey));
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showKeyPair(publicKey, privateKey);
        }
    }

    public class SetButtonStateCommand extends ViewCommand<KeyEditView> {
        public final ProgressButton.ButtonState buttonState;
        SetButtonStateCommand(ProgressButton.ButtonState buttonState) {
            super("setButtonState", AddToEndSingleStrategy.class);
            this.buttonState = buttonState;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setButtonState(buttonState);
        }
    }

    public class ShowGeneratingCommand extends ViewCommand<KeyEditView> {
        ShowGeneratingCommand() {
            // Same mode rule as ShowKeyPairCommand.
            super("showGenerating", strategy(forSecurityKey));
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showGenerating();
        }
    }

    public class ShowKeyNameCommand extends ViewCommand<KeyEditView> {
        public final String keyName;
        ShowKeyNameCommand(String keyName) {
            super("showKeyName", AddToEndSingleStrategy.class);
            this.keyName = keyName;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showKeyName(keyName);
        }
    }

    public class ShowKeyTypeCommand extends ViewCommand<KeyEditView> {
        public final String keyType;
        ShowKeyTypeCommand(String keyType) {
            super("showKeyType", AddToEndSingleStrategy.class);
            this.keyType = keyType;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showKeyType(keyType);
        }
    }

    public class ShowSavedKeyCommand extends ViewCommand<KeyEditView> {
        ShowSavedKeyCommand() {
            // The negated flag makes this command one-time exactly when the key pair is kept, and
            // kept when the key pair is one-time.
            super("showSavedKey", strategy(!forSecurityKey));
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showSavedKey();
        }
    }

    public class SetKeyImportedCommand extends ViewCommand<KeyEditView> {
        public final boolean isImported;
        SetKeyImportedCommand(boolean isImported) {
            // Negated like ShowSavedKeyCommand, so the import flag is replayed only in security
            // key mode.
            super("setKeyImported", strategy(!forSecurityKey));
            this.isImported = isImported;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setKeyImported(isImported);
        }
    }

    public class SetSaveButtonEnabledCommand extends ViewCommand<KeyEditView> {
        public final boolean isNameEmpty;
        SetSaveButtonEnabledCommand(boolean isNameEmpty) {
            super("setSaveButtonEnabled", AddToEndSingleStrategy.class);
            this.isNameEmpty = isNameEmpty;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setSaveButtonEnabled(isNameEmpty);
        }
    }

    public class SetPublicKeyVisibleCommand extends ViewCommand<KeyEditView> {
        public final boolean isVisible;
        SetPublicKeyVisibleCommand(boolean isVisible) {
            super("setPublicKeyVisible", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setPublicKeyVisible(isVisible);
        }
    }

    public class ShowKeyDataCommand extends ViewCommand<KeyEditView> {
        public final EditKeyData keyData;
        public final String name;
        ShowKeyDataCommand(EditKeyData keyData, String name) {
            // Not negated, so this command shares its mode with ShowKeyPairCommand and
            // ShowGeneratingCommand.
            super("showKeyData", strategy(forSecurityKey));
            this.keyData = keyData;
            this.name = name;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showKeyData(keyData, name);
        }
    }

    public class SetLoadingVisibleCommand extends ViewCommand<KeyEditView> {
        public final boolean isVisible;
        SetLoadingVisibleCommand(boolean isVisible) {
            super("setLoadingVisible", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setLoadingVisible(isVisible);
        }
    }

    public class SetDeleteEnabledCommand extends ViewCommand<KeyEditView> {
        public final boolean enabled;
        SetDeleteEnabledCommand(boolean enabled) {
            super("setDeleteEnabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.setDeleteEnabled(enabled);
        }
    }

    public class ShowKeyDeletedCommand extends ViewCommand<KeyEditView> {
        ShowKeyDeletedCommand() {
            // Negated, so the delete is replayed on attach only in security key mode.
            super("showKeyDeleted", strategy(!forSecurityKey));
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showKeyDeleted();
        }
    }

    public class ShowNameErrorCommand extends ViewCommand<KeyEditView> {
        ShowNameErrorCommand() {
            // Always AddToEndSingleStrategy, independent of forSecurityKey.
            super("showNameError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(KeyEditView mvpView) {
            mvpView.showNameError();
        }
    }
}
