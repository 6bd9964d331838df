package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

import java.util.List;

import conflicts.ConflictItem;

/**
 * Host editor contract on top of ActionsView; each field has a show method and most have an
 * enabled toggle.
 */
public interface HostEditView extends ActionsView {

    void showAddress(String address);

    void showHost(String host);

    void showTitle(String title);

    void showGroupName(String groupName);

    void showLabel(String label);

    void showUsername(String username);

    void showPassword(String password);

    void showPort(String portNumber);

    void showPrivateKey(String privateKey);

    /**
     * The team account id goes with the proxy and is boxed, so it may be null.
     */
    void showProxy(Proxy proxy, Long teamAccountId);

    void setIdentityEnabled(boolean isEditable);

    void setIdentityVisible(boolean isVisible);

    void setKeyVisible(boolean isVisible);

    void setKeyEnabled(boolean isEditable);

    void setProxyEnabled(boolean isEditable);

    void setUsernameEnabled(boolean isEditable);

    void setPasswordEnabled(boolean isEditable);

    void setPortEnabled(boolean isEditable);

    void setHostEnabled(boolean isEditable);

    void setLabelEnabled(boolean isEditable);

    void showPublicKey(String publicKey);

    /**
     * Raw List, so the element type is not checked at compile time.
     */
    void showIdentities(List identities);

    void showProxyId(Long proxyId);

    void showGroupId(Long groupId);

    void showIdentityId(Long identityId);

    /**
     * The key id is a String here while the other ids are Long.
     */
    void showKeyId(String keyId);

    void setConflictItem(ConflictItem item, boolean isResolved);

    void showKeyPicker();

    void showKeyName(String keyName);

    /**
     * The animate flag controls whether the change is animated, so restoring state can skip the
     * animation.
     */
    void setProxyChecked(Long proxyId, boolean animate);

    void setIdentityChecked(Long identityId, boolean animate);

    void setIdentityOption(IdentityEditorLayout.EditMode selectedOption);

    void setKeyOption(IdentityEditorLayout.FieldMode keyOption, boolean animate);

    void setPasswordOption(IdentityEditorLayout.PasswordOption passwordOption, boolean animate);

    void showNoIdentities();

    void setPasswordHint(String passwordHint);

    void setAdvancedVisible(boolean isShow);

    void setSaveButtonEnabled(boolean isEnabled);

    void showPasshrase(String passphrase);

    /**
     * Receives both the raw port text and the parsed int, so the field can show what was entered
     * while using the number.
     */
    void showPortValue(String rawPort, int portValue);

}
