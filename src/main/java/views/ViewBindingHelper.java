package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lookup used by the view bindings: finds a view by id among the descendants of a root, leaving
 * the root itself out.
 */
public final class ViewBindingHelper {

    private ViewBindingHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
