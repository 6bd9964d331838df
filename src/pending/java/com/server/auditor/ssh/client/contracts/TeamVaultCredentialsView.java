/*
 * Moxy view contract for setting up team vault credentials, through which a presenter shows the
 * chosen mode, the credentials list, save results, errors and progress.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.presenters.SetupTeamVaultCredentialsModePresenter;

import java.util.List;

import moxy.MvpView;

public interface TeamVaultCredentialsView extends MvpView {

    void showCredentialsMode(int credentialsMode);

    void setPasswordVisible(boolean show);

    void setKeyVisible(boolean show);

    /**
     * The raw List leaves its element type unchecked by the compiler, so callers and the view must
     * agree on what it holds.
     */
    void showCredentialsList(List data,
                             boolean isServerCredentialsEnabled,
                             String currentUuid);

    void hideProgress();

    void showCredentialsSaved(int credentialsMode, boolean isServerCredentialsEnabled,
                              String currentUuid);

    void showProgress();

    void showError(int error);

    void showModeInfo(SetupTeamVaultCredentialsModePresenter.CredentialsModeInfo modeInfo);

    void setSaveEnabled(boolean enabled);

    void showModeState(SetupTeamVaultCredentialsModePresenter.CredentialsModeState state);
}
