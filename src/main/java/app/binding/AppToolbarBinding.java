/*
 * Wraps a view that is itself the toolbar, so the binding hands back the same Toolbar object both
 * as its root and as its toolbar field.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * Holds the app_toolbar layout included by a screen: its root is the toolbar itself.
 */
public final class AppToolbarBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final Toolbar toolbar;

    private AppToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static AppToolbarBinding bind(@NonNull View rootView) {
        // There is no child lookup here, so the cast throws ClassCastException when the view
        // passed in is not a Toolbar.
        Toolbar toolbar = (Toolbar) rootView;
        return new AppToolbarBinding(toolbar, toolbar);
    }
}
