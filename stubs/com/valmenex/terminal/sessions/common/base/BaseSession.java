// Stands in for the terminal library's base session: one connection with its id, its connection log and a state
// listener that hears, on the main thread, when it connects, fails, ends or learns about the remote system.
package com.valmenex.terminal.sessions.common.base;

import android.os.Handler;
import android.os.Looper;

import com.valmenex.termius.libtermius.ConnectionLogger;

import sessionstate.SessionStateListener;

public abstract class BaseSession {

    public static final int STATUS_CONNECT_FAILED = 1;
    public static final int STATUS_EXEC_FAILED = 2;

    private final int id;
    private final ConnectionLogger connectionLogger = new ConnectionLogger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SessionStateListener stateListener;
    protected volatile boolean connected;
    protected volatile boolean disconnectStarted;

    protected BaseSession(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract void connect();

    public abstract void disconnect();

    public boolean isConnected() {
        return connected;
    }

    public boolean isDisconnectStarted() {
        return disconnectStarted;
    }

    public ConnectionLogger getConnectionLogger() {
        return connectionLogger;
    }

    public void setOnSessionStateChangedListener(SessionStateListener listener) {
        stateListener = listener;
    }

    protected final void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected final void notifyConnected() {
        runOnMainThread(() -> {
            SessionStateListener listener = stateListener;
            if (listener != null) {
                listener.onConnect();
            }
        });
    }

    protected final void notifyDisconnected() {
        runOnMainThread(() -> {
            SessionStateListener listener = stateListener;
            if (listener != null) {
                listener.onDisconnect();
            }
        });
    }

    protected final void notifyFailed(int status, int exitStatus, String message) {
        runOnMainThread(() -> {
            SessionStateListener listener = stateListener;
            if (listener != null) {
                listener.onFailed(status, exitStatus, message);
            }
        });
    }

    protected final void notifyMetadataUpdated() {
        runOnMainThread(() -> {
            SessionStateListener listener = stateListener;
            if (listener != null) {
                listener.onMetadataUpdate();
            }
        });
    }
}
