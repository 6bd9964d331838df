/*
 * Declares void callbacks to toggle the save, form and progress state, to show a Pair of strings,
 * and to report an error or a message.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;
import kotlin.Pair;

public interface ProxyEditorView extends MvpView {
    void close();

    void setSaveEnabled(boolean enabled);

    void setFormEnabled(boolean enabled);

    void setProgressVisible(boolean visible);

    void showData(Pair<String, String> data);

    void showError(String errorMessage);

    void showMessage(String message);
}
