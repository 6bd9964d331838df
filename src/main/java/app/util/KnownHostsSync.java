/*
 * Adds a known-hosts record when the adapter holds no equal one, then starts a full sync.
 * SPACE_BYTES and NEW_LINE_BYTES are built once when the class loads.
 */
package app.util;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

import java.io.UnsupportedEncodingException;

import app.di.DependencyContainer;
import logging.ExceptionLogger;

public abstract class KnownHostsSync {

    private static final byte[] SPACE_BYTES = " ".getBytes();
    private static byte[] NEW_LINE_BYTES;

    static {
        try {
            // If encoding throws, the exception is logged and the field becomes an empty array, so
            // class loading does not fail.
            NEW_LINE_BYTES = "\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionLogger.log(e);
            NEW_LINE_BYTES = new byte[] {};
        }
    }

    public static void addKnownHostIfAbsent(KnownHostsDBModel knownHostsDBModel) {
        KnownHostsDBAdapter knownHostsDBAdapter = DependencyContainer.getInstance().getKnownHostsDbAdapter();
        // Containment uses the model's equals across all stored items, and a full sync starts only
        // when a record was actually added.
        if (!knownHostsDBAdapter.getAllItems().contains(knownHostsDBModel)) {
            knownHostsDBAdapter.add(knownHostsDBModel);
            DependencyContainer.getInstance().getSyncServiceHelper().startFullSync();
        }
    }
}
