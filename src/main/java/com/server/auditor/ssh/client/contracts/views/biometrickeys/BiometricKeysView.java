/*
 * Declares the calls a Moxy presenter makes on a biometric SSH key screen. They cover turning
 * biometric use on or off, listing, selecting and deleting keys, showing one key's details, public
 * key or certificate, and reporting key creation, update or errors. They also drive the loading,
 * confirmation and authentication prompts. Key ids arrive in several forms: a long, a nullable
 * Long, or a String.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.util.List;

import moxy.MvpView;

public interface BiometricKeysView extends MvpView {
    void setBiometricEnabled(boolean value);

    void showNoBiometricSupport();

    void setSwitchChecked(boolean value);

    void clearKeyList();

    void setKeyListEnabled(boolean value);

    void setFingerprintVisible(boolean value);

    void setKeyId(long keyId);

    void showKeyList();

    /**
     * The elements are not typed, so their type is not checked at compile time.
     */
    void showContainers(List<Object> keys);

    void showKeySelected(Long keyId);

    void showSshKey(SshKeyDBModel keyDBModel);

    void showLoading();

    void hideProgress();

    void setDeleteEnabled(boolean state);

    void revealPublicKey();

    void showConfirmDialog();

    void hideConfirmDialog();

    void showEmptyKeys();

    void setDisclaimerVisible(boolean state);

    /**
     * Takes the key id as a nullable Long, next to a flag that says whether any key is selected.
     */
    void showKeyUpdate(boolean isKeySelected, String name, Long keyId);

    /**
     * Here the key id is a String paired with its public key, unlike the numeric ids used by
     * setKeyId and showKeySelected.
     */
    void showKeyCreated(String keyId, String publicKey);

    void showKeyError(String error);

    void showDeleteSuccess();

    void navigateBack();

    void requestAuthentication();

    void showKeyName(String keyName);

    /**
     * Receives the key's creation time as stored ("yyyy-MM-dd HH:mm:ss").
     */
    void showKeyDetails(String name, String publicKey, String createdKeyTime, boolean isUpgradeEnabled);

    void showPublicKeyOptions();

    void showKeyUpdated(String keyId, String publicKey);

    /**
     * Sets the biometric state and the toggle state together in one call.
     */
    void setToggleStates(boolean biometricState, boolean toggleState);

    void setProgressVisible(boolean value);

    void revealCertificate();

    void showKeyGenerated();
}
