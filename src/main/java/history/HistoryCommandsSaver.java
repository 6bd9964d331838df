/*
 * Merges a batch of terminal commands into the stored history and writes the result back as one
 * newline-joined preferences string, keeping only the newest MAX_COMMANDS. The constructor copies
 * the batch. run reads the stored list through load, moves each batch command to the end, drops
 * the oldest entries past the limit and saves. load splits the string back into lines and skips
 * empty ones.
 */
package history;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.TermiusStorage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the commands typed in terminal sessions, the latest last, up to MAX_COMMANDS, in the
 * preferences under KEY_HISTORY_COMMANDS (one command a line).
 */
public class HistoryCommandsSaver implements Runnable {

    public static final String KEY_HISTORY_COMMANDS = "terminal_history_commands";
    static final int MAX_COMMANDS = 500;

    private final List<String> commands;

    public HistoryCommandsSaver(List<String> commands) {
        this.commands = commands != null ? new ArrayList<>(commands) : new ArrayList<>();
    }

    @Override
    public void run() {
        if (commands.isEmpty()) {
            return;
        }
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        // The read, merge and write run under a class-wide lock, so two savers running at once
        // can't both read the same list and lose each other's commands.
        synchronized (HistoryCommandsSaver.class) {
            Set<String> merged = new LinkedHashSet<>(load(preferences));
            for (String command : commands) {
                // Removing first moves a repeated command to the end: stored [a, b] with batch [a]
                // gives [b, a], because adding an existing entry to a LinkedHashSet keeps its old
                // place.
                merged.remove(command);
                merged.add(command);
            }
            List<String> kept = new ArrayList<>(merged);
            if (kept.size() > MAX_COMMANDS) {
                // Keeps the newest entries: 503 merged commands keep indices 3 to 502.
                kept = kept.subList(kept.size() - MAX_COMMANDS, kept.size());
            }
            preferences.edit().putString(KEY_HISTORY_COMMANDS, String.join("\n", kept)).apply();
        }
    }

    public static List<String> load(SharedPreferences preferences) {
        // With nothing stored, the split yields one empty line, which is skipped, so the result is
        // an empty list.
        String stored = preferences.getString(KEY_HISTORY_COMMANDS, "");
        List<String> list = new ArrayList<>();
        for (String line : stored.split("\n")) {
            if (!line.isEmpty()) {
                list.add(line);
            }
        }
        return list;
    }
}
