/*
 * Formats a count of seconds as minutes and seconds through one shared formatter.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public abstract class DurationFormatter {

    /**
     * A shared SimpleDateFormat is not thread-safe; access to it is synchronized on the instance.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);

    @NotNull
    public static final String formatDuration(int duration) {
        // The long multiply avoids int overflow. For example, 75 seconds gives 75000 ms, which
        // reads in GMT from the epoch as "01:15"; hours are dropped, so 3675 also gives "01:15".
        final Date date = new Date(duration * 1_000L);
        final String formattedTime;
        synchronized (timeFormat) {
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            formattedTime = timeFormat.format(date);
        }

        return formattedTime;
    }
}
