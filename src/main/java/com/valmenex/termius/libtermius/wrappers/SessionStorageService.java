package com.valmenex.termius.libtermius.wrappers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import com.server.auditor.ssh.client.models.ActiveConnection;

import sessions.TerminalSessionEntry;

/**
 * Keeps the open terminal sessions and the running port forwarding sessions while the app is in
 * use, keyed by session id. Screens reach it through SessionManager once it is bound.
 */
public class SessionStorageService extends Service {

    public final SparseArray<TerminalSessionEntry> mTerminalSessions = new SparseArray<>();
    public final SparseArray<ActiveConnection> mPortForwardingSessions = new SparseArray<>();

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public SessionStorageService getService() {
            return SessionStorageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
