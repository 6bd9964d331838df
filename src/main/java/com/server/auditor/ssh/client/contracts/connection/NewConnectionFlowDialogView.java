package com.server.auditor.ssh.client.contracts.connection;

import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection;

import moxy.MvpView;

/**
 * View of the connection flow dialog: the connection it shows, the connection's state, the step
 * that waits for the user, and where the dialog goes when it closes.
 */
public interface NewConnectionFlowDialogView extends MvpView {

    /**
     * The connection the dialog shows from now on: its title, and whether it is a saved host,
     * which can be edited.
     */
    void showConnection(TypeOfCurrentConnection connectionType, String title);

    void showState(NewConnectionFlowDialog.ConnectionFlowCallback state);

    void showStep(NewConnectionFlowDialog.ConnectionFlowStep step);

    /**
     * The connection is made: the state line collapses, then the presenter applies the options;
     * keepOpen keeps the dialog on the connected step until Continue.
     */
    void showConnected(boolean keepOpen);

    void openHostEditor(Connection connection);

    void closeAndStartOver(TypeOfCurrentConnection connectionType);

    void closeDialog(boolean animate);
}
