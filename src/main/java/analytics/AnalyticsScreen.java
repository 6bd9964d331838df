package analytics;

/**
 * The names that analytics reports use for screens, sources and targets.
 */
public final class AnalyticsScreen {

    private AnalyticsScreen() {
    }
}
