package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Receives the result of a sync request: the HTTP-like result code and the action's bundle.
 */
public interface SyncCallbackResultReceiver {

    void onServiceCallback(int resultCode, Bundle resultData);
}
