package app.util;

import org.jetbrains.annotations.NotNull;

public abstract class CoreHolder {

    /**
     * Created once in the static initializer and shared process-wide.
     */
    @NotNull
    private static zq.c_2 core;

    static {
        core = new zq.c_2();
    }

    @NotNull
    public static zq.c_2 getCore() {
        return core;
    }
}
