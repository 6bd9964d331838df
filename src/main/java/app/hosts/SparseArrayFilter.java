package app.hosts;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Filters values of a LongSparseArray; the keys are ignored.
 */
public abstract class SparseArrayFilter {
    /**
     * Collects the values of the array that pass the filter.
     * @param list - array to be filtered
     * @param filter - block that returns whether an item should be kept
     * @return - new list with the values that satisfy the filter
     */
    public static final List filterItems(LongSparseArray list, Function1 filter) {
        return filterItemsInternal(list, filter);
    }

    private static final List filterItemsInternal(LongSparseArray list, Function1 filter) {
        ArrayList result = new ArrayList();
        int i = 0;

        // Size is read once, so the array must not change while this loop runs.
        for(int s = list.size(); i < s; ++i) {
            list.keyAt(i);
            Object value = list.valueAt(i);
            // The filter must return a non-null Boolean, because unboxing null throws.
            if ((Boolean) filter.invoke(value)) {
                result.add(value);
            }
        }

        return result;
    }
}
