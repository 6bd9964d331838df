/*
 * Collects every descendant view of a given type from a view group, searching depth first.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ViewTreeUtils {

    public static Collection findViewsByType(ViewGroup root, Class cls) {
        return collectViewsByType(root, cls, new ArrayList<>());
    }

    private static Collection collectViewsByType(ViewGroup root, Class viewType, Collection collection) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // isAssignableFrom also matches subclasses. The root itself is never tested, and a
            // matching ViewGroup is both added and searched.
            if (viewType.isAssignableFrom(child.getClass())) {
                collection.add(child);
            }

            if (child instanceof ViewGroup) {
                collectViewsByType((ViewGroup) child, viewType, collection);
            }
        }

        return collection;
    }

}
