// Stands in for the native engine's connection log: the lines a connection writes while it is set up
// and while it runs, in order.
package com.valmenex.termius.libtermius;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionLogger {

    public enum Level { DEBUG, INFO, WARN, ERROR }

    public static final class Entry {
        private final long time;
        private final Level level;
        private final String message;

        public Entry(long time, Level level, String message) {
            this.time = time;
            this.level = level;
            this.message = message;
        }

        public long getTime() {
            return time;
        }

        public Level getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface Listener {
        void onEntry(Entry entry);
    }

    private final List<Entry> logs = new ArrayList<>();
    private Listener listener;

    public synchronized void log(Level level, String message) {
        Entry entry = new Entry(System.currentTimeMillis(), level, message);
        logs.add(entry);
        if (listener != null) {
            listener.onEntry(entry);
        }
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void error(String message) {
        log(Level.ERROR, message);
    }

    public synchronized List<Entry> getLogs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    /**
     * The latest line, or null while nothing is logged.
     */
    public synchronized Entry getLastEntry() {
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }
}
