package app.util;

/**
 * JSON values read when a stored value is absent.
 */
public final class JsonDefaults {

    private JsonDefaults() {
    }

    /**
     * An empty JSON list.
     */
    public static String defaultListJson() {
        return "[]";
    }
}
