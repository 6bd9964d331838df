package analytics;

import timber.log.Timber;

/**
 * The app's usage analytics. Each report is recorded in the local app log under the "Analytics" tag; no
 * analytics service is contacted.
 */
public final class Analytics {

    private static Analytics instance;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    private void track(String event, Object... properties) {
        StringBuilder line = new StringBuilder(event);
        for (Object property : properties) {
            line.append(' ').append(property);
        }
        Timber.tag("Analytics").i(line.toString());
    }
}
