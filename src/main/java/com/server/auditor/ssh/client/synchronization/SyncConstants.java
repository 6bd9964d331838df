package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats shared by the sync screens.
 */
public final class SyncConstants {

    private SyncConstants() {
    }

    /**
     * The time of the last successful sync, as stored and as shown for a sync made today.
     */
    public static final class LastSyncTime {

        public static final SimpleDateFormat sLastSyncFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH);

        public static final SimpleDateFormat sLastSyncFomratToday = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        private LastSyncTime() {
        }
    }
}
