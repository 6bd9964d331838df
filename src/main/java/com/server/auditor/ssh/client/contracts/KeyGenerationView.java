/*
 * Declares the key generation screen's view calls. They cover loading, progress and empty states;
 * name, key, passphrase and storage errors; confirmation, cancel, retry, saved and done states;
 * and enabling the generate action.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface KeyGenerationView extends MvpView {
    void showKeyGenerated();

    void hideProgress();

    void showPassphraseError();

    void showNoKeys();

    void showNameError(String message);

    void showEmptyState();

    void showDone();

    void setGenerateEnabled(boolean enabled);

    void showStorageError();

    void showKeyError(String message);

    void showCancelled();

    void showConfirmation();

    void showLoading();

    void showRetry();

    void showSaved();
}
