/*
 * Declares the Moxy view a presenter drives through a new-connection dialog flow. It shows the
 * connection id and type, toggles progress and the connect and save buttons, and sets the back,
 * next and done buttons together. It also reports errors by message id and adds or removes flow
 * callbacks.
 */
package com.server.auditor.ssh.client.contracts.connection;

import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection;
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;

import moxy.MvpView;

public interface NewConnectionFlowView extends MvpView {

    void showConnectionId(long connectionId);

    void showConnectionType(TypeOfCurrentConnection connectionType);

    void showProgress();

    void hideProgress();

    void showErrorMessage(int errorMessageId);

    void setConnectEnabled(boolean isEnabled);

    void setSaveEnabled(boolean isEnabled);

    void updateButtons(boolean isBack, boolean isNext, boolean isDone);

    /**
     * The callback type is nested in NewConnectionFlowDialog, which ties implementations of this
     * view to that dialog.
     */
    void addFlowCallback(NewConnectionFlowDialog.ConnectionFlowCallback callback);

    void removeFlowCallback(NewConnectionFlowDialog.ConnectionFlowCallback callback);

    void dismissDialog();

    void onConnected();
}
