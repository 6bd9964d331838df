/*
 * Shows and hides the soft keyboard for a view. runWhenWindowFocused runs an action at once if the
 * view's window has focus; otherwise it registers a one-shot focus listener that runs the action
 * on the next gain of focus. Showing the keyboard requests focus for the view and then asks the
 * InputMethodManager to display input. Hiding clears the view's focus and hides input for the
 * view's window.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardUtils {
    private static final void runWhenWindowFocused(View view, final kotlin.jvm.functions.Function0 action) {
        ViewTreeObserver.OnWindowFocusChangeListener listener;

        if (!view.hasWindowFocus()) {
            listener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (hasFocus) {
                        // The listener removes itself before invoking the action, so the action
                        // runs only once; a focus loss (hasFocus false) leaves the listener
                        // registered.
                        view.getViewTreeObserver().removeOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener)this);
                        action.invoke();
                    }
                }
            };
            view.getViewTreeObserver().addOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener)listener);
            return;
        }

        action.invoke();
    }

    public static final void showKeyboardWhenWindowFocused(View view) {

        final class ShowKeyboardAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            ShowKeyboardAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                showKeyboardOnFocus();
                return kotlin.Unit.INSTANCE;
            }

            public void showKeyboardOnFocus() {
                KeyboardUtils.showKeyboard(view);
            }
        }

        runWhenWindowFocused(view, new ShowKeyboardAction());
    }

    private static final boolean requestFocusAndShow(View view) {
        // If the view refuses focus, no input method request is made and false is returned.
        if (!view.requestFocus()) {
            return false;
        }

        Context context = view.getContext();
        InputMethodManager manager = getInputMethodManager(context);
        boolean show = false;

        if (manager != null) {
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT; the result reports whether the request
            // was accepted.
            show = manager.showSoftInput(view, 1);
        }

        return show;
    }

    private static final InputMethodManager getInputMethodManager(Context context) {
        // "input_method" is Context.INPUT_METHOD_SERVICE; the instanceof check turns a missing
        // service into null rather than a cast failure.
        Object systemService = context.getSystemService("input_method");
        InputMethodManager manager;

        manager = systemService instanceof InputMethodManager ?
                (InputMethodManager)systemService : null;

        return manager;
    }

    public static final void hideKeyboard(View view) {
        view.clearFocus();
        Context context = view.getContext();

        InputMethodManager manager = getInputMethodManager(context);
        if (manager != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static final boolean showKeyboard(View view) {
        return requestFocusAndShow(view);
    }
}
