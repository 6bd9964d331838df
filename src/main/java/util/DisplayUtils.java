package util;

import android.content.res.Resources;

/**
 * Converts between the screen's units.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Density-independent pixels in the screen's pixels. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
