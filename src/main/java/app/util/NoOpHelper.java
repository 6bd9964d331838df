package app.util;

/**
 * Explicit empty hook with no behavior.
 */
public abstract class NoOpHelper {
    /**
     * Doesn't execute any action.
     */
    public static void noOp() {
    }

}
