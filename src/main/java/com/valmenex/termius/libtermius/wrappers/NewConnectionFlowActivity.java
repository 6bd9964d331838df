package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.connections.Connection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.CoreHolder;
import events.ConnectionsUpdatedEvent;

/**
 * Shows that a connection waits for its terminal session. It closes once no connection waits;
 * when it was left while one still waits, reopenDialogIfNeeded shows it again.
 */
public class NewConnectionFlowActivity extends AppCompatActivity {

    private static boolean isShown;

    public static void reopenDialogIfNeeded() {
        if (isShown || NewConnectionFlowQueue.INSTANCE.peekTerminalConnection() == null) {
            return;
        }
        Context context = TermiusApplication.getAppContext();
        Intent intent = new Intent(context, NewConnectionFlowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_connection_flow);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShown = true;
        CoreHolder.getCore().register(this);
        update();
    }

    @Override
    protected void onStop() {
        CoreHolder.getCore().unregister(this);
        isShown = false;
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionsUpdated(ConnectionsUpdatedEvent event) {
        update();
    }

    private void update() {
        Connection connection = NewConnectionFlowQueue.INSTANCE.peekTerminalConnection();
        if (connection == null) {
            finish();
            return;
        }
        String title = TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias();
        ((TextView) findViewById(R.id.connection_flow_title)).setText(getString(R.string.connection_flow_waiting, title));
    }
}
