/*
 * Holds a count that releaseAll drains to zero, calling Analytics.release once per unit; getCount
 * reports what remains.
 */
package app.di;

import analytics.Analytics;
import kotlin.jvm.internal.Intrinsics;

public final class PendingCounter {
    private int count = 0;

    private boolean flag = false;

    public PendingCounter() {
        super();
    }

    public final int getCount() {
        return this.count;
    }

    public final void setFlag(boolean value) {
        this.flag = value;
    }

    public final void releaseAll(Analytics instance) {
        Intrinsics.checkNotNullParameter(instance, "instance");

        // Decrementing after each release leaves count at the units not yet released if release
        // throws.
        while(this.count > 0) {
            instance.release();
            --this.count;
        }

    }

}
