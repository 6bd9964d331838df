/*
 * Binds the disable_two_factor_auth_screen layout: a LinearLayout root with a code input field, an
 * error TextView and a MaterialButton. inflate creates the tree without attaching it, adds it to
 * parent if asked, and hands the root to bind. bind must find all three children before it returns
 * a binding. Every field is final and set once in the private constructor, and bind throws rather
 * than build a binding with a null field, so the @NonNull marks hold.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the step that turns two-factor off with a code.
 */
public final class DisableTwoFactorAuthScreenBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText twoFactorDisableCodeInput;

    @NonNull
    public final TextView twoFactorDisableError;

    @NonNull
    public final MaterialButton twoFactorDisableButton;

    private DisableTwoFactorAuthScreenBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText twoFactorDisableCodeInput, @NonNull TextView twoFactorDisableError, @NonNull MaterialButton twoFactorDisableButton) {
        this.rootView = rootView;
        this.twoFactorDisableCodeInput = twoFactorDisableCodeInput;
        this.twoFactorDisableError = twoFactorDisableError;
        this.twoFactorDisableButton = twoFactorDisableButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DisableTwoFactorAuthScreenBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the layout's root; parent, if given, still
        // shapes its layout params.
        View root = inflater.inflate(R.layout.disable_two_factor_auth_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static DisableTwoFactorAuthScreenBinding bind(@NonNull View rootView) {
        int id;
        // Search order is code input, error text, button. The first null breaks here with id left
        // on the view that failed; for example, a layout lacking only the error TextView throws
        // naming two_factor_disable_error.
        missingId: {
            id = R.id.two_factor_disable_code_input;
            TextInputEditText twoFactorDisableCodeInput = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorDisableCodeInput == null) {
                break missingId;
            }

            id = R.id.two_factor_disable_error;
            TextView twoFactorDisableError = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorDisableError == null) {
                break missingId;
            }

            id = R.id.two_factor_disable_button;
            MaterialButton twoFactorDisableButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorDisableButton == null) {
                break missingId;
            }

            return new DisableTwoFactorAuthScreenBinding((LinearLayout) rootView, twoFactorDisableCodeInput, twoFactorDisableError, twoFactorDisableButton);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
