/*
 * Holds one process-wide EventBus, built in the static initializer when the class loads, and
 * returns that same bus on every call.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public abstract class CoreHolder {

    @NotNull
    private static org.greenrobot.eventbus.EventBus core;

    static {
        core = new org.greenrobot.eventbus.EventBus();
    }

    @NotNull
    public static org.greenrobot.eventbus.EventBus getCore() {
        return core;
    }
}
