package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;
import com.server.auditor.ssh.client.models.connections.Connection;

import app.di.ServiceLocator;

/**
 * Hosts the connection flow dialog while a connection attempt is open. The main screen shows it
 * again through reopenDialogIfNeeded, on resume and whenever an attempt opens while it is in front.
 */
public class NewConnectionFlowActivity extends AppCompatActivity {

    private static final String DIALOG_TAG = "new_connection_flow_dialog";

    private static boolean isShown;

    /**
     * Connects first what the flow left to start over, then starts this activity when an attempt
     * is open and it is not on screen.
     */
    public static void reopenDialogIfNeeded() {
        startOverIfAsked();
        if (isShown || !ServiceLocator.getConnectionFlowManager().isActive()) {
            return;
        }
        Context context = TermiusApplication.getAppContext();
        Intent intent = new Intent(context, NewConnectionFlowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void startOverIfAsked() {
        TypeOfCurrentConnection startOver = NewConnectionFlowQueue.INSTANCE.pollStartOverConnectionType();
        Connection connection = startOver != null ? startOver.loadConnection() : null;
        if (connection != null) {
            TerminalConnectionManager.enqueueStartTerminalSession(connection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            new NewConnectionFlowDialog().show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShown = true;
    }

    @Override
    protected void onStop() {
        isShown = false;
        super.onStop();
    }

    /**
     * A finishing flow no longer counts as shown, so an attempt that opens meanwhile shows it again.
     */
    @Override
    public void finish() {
        isShown = false;
        super.finish();
    }
}
