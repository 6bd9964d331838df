/*
 * Sorts host lists by the order stored in shared preferences, using either a primary or an
 * alternate comparator for that order. The order is read again on every sort or comparator call,
 * so a changed preference applies to the next sort. ByName is used when no order is stored.
 */
package app.hosts;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.server.auditor.ssh.client.app.TermiusStorage;
import comparators.AltByDateComparator;
import comparators.AltByNameComparator;
import sorting.HostConnectionDateComparator;
import sorting.HostTitleComparator;
import sorting.SortOrder;

public abstract class SortTypes {

    private static final Map comparatorsByType;
    private static final Map altComparatorsByType;
    public static final SortOrder DEFAULT_SORT_TYPE;

    static {
        DEFAULT_SORT_TYPE = SortOrder.ByName;

        // Both maps use the same keys, with entries only for ByName and ByDate, so any other
        // stored order yields a null comparator.
        comparatorsByType = new HashMap<>();
        comparatorsByType.put(DEFAULT_SORT_TYPE, new HostTitleComparator());
        comparatorsByType.put(SortOrder.ByDate, new HostConnectionDateComparator());

        altComparatorsByType = new HashMap<>();
        altComparatorsByType.put(DEFAULT_SORT_TYPE, new AltByNameComparator());
        altComparatorsByType.put(SortOrder.ByDate, new AltByDateComparator());
    }

    public static void sort(List list) {
        Collections.sort(list, getComparator());
    }

    public static void sortAlt(List list) {
        Collections.sort(list, getAltComparator());
    }

    public static Comparator getComparator() {
        return (Comparator) comparatorsByType.get(getSortType());
    }

    public static Comparator getAltComparator() {
        return (Comparator) altComparatorsByType.get(getSortType());
    }

    public static SortOrder getSortType() {
        SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
        // SortOrder.valueOf throws IllegalArgumentException when the stored string is not the
        // exact name of a constant.
        return SortOrder.valueOf(preferences.getString(
            "hosts_sort_type", DEFAULT_SORT_TYPE.name()));
    }
}
