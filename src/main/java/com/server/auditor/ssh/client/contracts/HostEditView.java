/*
 * Every member is an abstract void operation, so the interface holds no state and requires no call
 * order. Values arrive as strings, as IdentityEditorLayout enum modes, or as boolean visibility
 * flags. Each open call passes only what its parameters name.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import java.util.List;

import kotlin.Pair;
import selection.ConflictItem;

/**
 * The SSH section of a host or group editor on top of ActionsView: the credentials and identity
 * editor, the environment variables, and the pickers and screens the section opens.
 */
public interface HostEditView extends ActionsView {

    void showUsername(String username);

    /**
     * The id is a boxed Long, as it is for the key, snippet and host chain pickers, the proxy host
     * id and the vault id, so callers may pass null. How a null is handled is left to the
     * implementation.
     */
    void openIdentityPicker(Long identityId, boolean isSharedVault);

    void updateUsernameFieldVisibility(boolean visible);

    /**
     * The icon state and the isActive flag are passed separately, so one enum value can be shown
     * either active or inactive.
     */
    void showKeyIcon(IdentityEditorLayout.PasswordOption iconState, boolean isActive);

    void showTeamName(String teamName);

    void updateEditorsState(Long vaultId);

    void showPassword(String password);

    void updatePasswordFieldVisibility(boolean visible);

    void updateKeySectionVisibility(boolean visible);

    void showIdentityIcon(IdentityEditorLayout.FieldMode iconState, boolean isActive);

    /**
     * Each variable arrives as a kotlin Pair of two strings, while openEnvironmentVariable
     * receives a single string with an int index.
     */
    void showEnvironmentVariables(List<Pair<String, String>> variables);

    void showKeyTitle(String keyTitle);

    void showUsernameInheritance(String inheritanceName);

    void showPasswordInheritance(String inheritanceName);

    void showIdentityTitle(String identityTitle);

    void openKeyPicker(Long keyId, boolean isSharedVault);

    void updateIdentitySectionVisibility(boolean visible);

    void updateAttachIdentityButtonVisibility(boolean visible);

    void showKeyInheritance(String inheritanceName);

    void showMultikeyTitle(String multikeyTitle);

    void showUsernameHint(String usernameHint);

    void showKeyType(String keyType);

    void updateDetachIdentityButtonVisibility(boolean visible);

    void openSnippetPicker(Long snippetId);

    void updateAttachKeyButtonVisibility(boolean visible);

    void openProxyEditor(Proxy proxy, Long proxyHostId);

    void updateDetachKeyButtonVisibility(boolean visible);

    void showPasswordHint(String passwordHint);

    void updateMultikeyButtonVisibility(boolean visible);

    void openCharsetScreen();

    void showIdentityInheritance(String inheritanceName);

    void showCredentialsMode(String credentialsMode);

    void openEnvironmentVariable(String variable, int index);

    void openNewEnvironmentVariable();

    void updateCredentialsModeSelectorVisibility(boolean visible);

    void openColorSchemeScreen();

    void openUpgradeScreen();

    void updateRevealPasswordButtonVisibility(boolean visible);

    void updateTeamBadgeVisibility(boolean visible);

    void showIdentityMode(IdentityEditorLayout.EditMode mode);

    void openHostChainEditor(Long hostChainId);

    /**
     * ConflictItem is the same type that ConflictResolutionView shows and hides, passed here
     * together with an enabled flag.
     */
    void showVaultFlow(ConflictItem vaultFlowData, boolean isEnabled);
}
