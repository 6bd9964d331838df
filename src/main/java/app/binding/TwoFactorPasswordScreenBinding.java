/*
 * Binds the two_factor_password_screen layout to its password field, error text and continue
 * button. inflate creates the tree unattached, optionally adds it to the parent and hands it to
 * bind. bind resolves the three children in order and throws a NullPointerException naming the
 * first one that is absent.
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
 * Holds the views of the password step before two-factor is turned on or off.
 */
public final class TwoFactorPasswordScreenBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText twoFactorPasswordInput;

    @NonNull
    public final TextView twoFactorPasswordError;

    @NonNull
    public final MaterialButton twoFactorPasswordContinue;

    private TwoFactorPasswordScreenBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText twoFactorPasswordInput, @NonNull TextView twoFactorPasswordError, @NonNull MaterialButton twoFactorPasswordContinue) {
        this.rootView = rootView;
        this.twoFactorPasswordInput = twoFactorPasswordInput;
        this.twoFactorPasswordError = twoFactorPasswordError;
        this.twoFactorPasswordContinue = twoFactorPasswordContinue;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TwoFactorPasswordScreenBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach false keeps inflate returning the layout's own root rather than the parent, which
        // bind needs because it casts the root to LinearLayout.
        View root = inflater.inflate(R.layout.two_factor_password_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static TwoFactorPasswordScreenBinding bind(@NonNull View rootView) {
        // Tracks the last id tried. For example, if the input and error text exist but the
        // continue button does not, id ends as R.id.two_factor_password_continue and that name
        // goes into the message.
        int id;
        missingId: {
            id = R.id.two_factor_password_input;
            // The helper's result is inferred to TextInputEditText from this declaration, so a
            // child of another class fails with ClassCastException rather than with the
            // missing-view message.
            TextInputEditText twoFactorPasswordInput = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorPasswordInput == null) {
                break missingId;
            }

            id = R.id.two_factor_password_error;
            TextView twoFactorPasswordError = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorPasswordError == null) {
                break missingId;
            }

            id = R.id.two_factor_password_continue;
            MaterialButton twoFactorPasswordContinue = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorPasswordContinue == null) {
                break missingId;
            }

            return new TwoFactorPasswordScreenBinding((LinearLayout) rootView, twoFactorPasswordInput, twoFactorPasswordError, twoFactorPasswordContinue);
        }
        // Reached only by a break; when all three lookups succeed, the method returns inside the
        // block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
