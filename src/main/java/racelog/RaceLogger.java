package racelog;

import timber.log.Timber;

/**
 * Keeps the order in which session callbacks ran, to trace races between connecting and
 * disconnecting: each line is added to the given log and written to the app log.
 */
public final class RaceLogger {

    private static final int MAX_LENGTH = 16384;

    private RaceLogger() {
    }

    public static void append(StringBuilder log, String tag, String message) {
        synchronized (log) {
            log.append(System.currentTimeMillis()).append(' ').append(tag).append(": ").append(message).append('\n');
            if (log.length() > MAX_LENGTH) {
                log.delete(0, log.length() - MAX_LENGTH);
            }
        }
        Timber.v("%s: %s", tag, message);
    }
}
