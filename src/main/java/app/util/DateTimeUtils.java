/*
 * Converts timestamps between the ISO-like form yyyy-MM-dd'T'HH:mm:ss, the display form yyyy-MM-dd
 * HH:mm:ss and epoch milliseconds, and formats sync and relative times for the screen. Most
 * helpers build a fresh formatter through createUtcFormat, with English locale and UTC, so the two
 * string forms differ only in the separator and no time-zone shift happens between them. Failure
 * handling differs per method: null, an empty string, the current time or a thrown ParseException.
 */
package app.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.SyncConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.ExceptionLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DateTimeUtils {

    @Nullable
    public static String toDisplayFromIso(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return null;

        // The input carries no zone, so it is read as UTC and written back in UTC; only the T
        // separator changes.
        SimpleDateFormat inputFormat = createUtcFormat("yyyy-MM-dd'T'HH:mm:ss");

        String result;
        try {
            Date date = inputFormat.parse(value);
            result = formatDisplayDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @NotNull
    public static String formatDisplayDate(@NotNull Date date) {
        return DateTimeUtils.createUtcFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Nullable
    public static String normalizeIsoTimestamp(@Nullable String value) {
        if (value == null) return null;

        // parseDisplayDate falls back to the current time on a bad string, so any non-null input
        // yields a timestamp, never null.
        Date date = parseDisplayDate(value);

        return DateTimeUtils.createUtcFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    @Nullable
    public static Date parseIsoUtc(@Nullable String value) {
        try {
            // A null value makes parse throw NullPointerException, which is caught along with
            // ParseException, so both cases give null.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            return sdf.parse(value);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    @NotNull
    public static Date dateFromMillis(long millis) {
        return new Date(millis);
    }

    public static long isoToMillis(@NotNull String value) throws ParseException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A parse failure is thrown as ParseException.
        Date date = sdf.parse(value);

        return date.getTime();
    }

    private static Calendar nowCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    public static String formatLastSync(String mLastSync) {
        try {
            // The string must match sLastSyncFormat; a mismatch ends in the catch and returns an
            // empty string, and a sync on an earlier day is returned exactly as given.
            Date lastSync = SyncConstants.LastSyncTime.sLastSyncFormat.parse(mLastSync);
            Calendar calLastSync = Calendar.getInstance();
            calLastSync.setTime(lastSync);
            // Compares year and day-of-year, so only the current calendar day counts as
            // today.
            Calendar calNow = nowCalendar();
            if (calLastSync.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
                    && calLastSync.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR)) {
                return SyncConstants.LastSyncTime.sLastSyncFomratToday.format(lastSync);
            } else {
                return mLastSync;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static CharSequence formatRelativeTime(long millis) {
        // The span is measured in whole days against now; when the framework reports zero days in
        // that exact English wording, the app's today string is used instead.
        final CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
        if (relativeTime.equals("0 days ago")) {
            return TermiusApplication.getInstance().getString(R.string.relative_day_today);
        }

        return relativeTime;
    }

    /**
     * Each call returns a new formatter, so callers never share a SimpleDateFormat across threads.
     */
    public static SimpleDateFormat createUtcFormat(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    @NotNull
    public static Date parseDisplayDate(@NotNull String input) {
        Date date;
        try {
            date = DateTimeUtils.createUtcFormat("yyyy-MM-dd HH:mm:ss").parse(input);
        } catch (ParseException e) {
            // A bad display string becomes the current time rather than an error.
            date = new Date();
        }
        return date;
    }

    @Nullable
    public static Long parseIsoMillisOrNull(String isoTimestamp) {
        try {
            // Returns the millis for a valid ISO string, or null after logging when parsing fails.
            return DateTimeUtils.isoToMillis(isoTimestamp);
        } catch (ParseException e) {
            // Only a parse failure is logged; anything else propagates
            ExceptionLogger.Logger.e(e);
        }

        return null;
    }
}
