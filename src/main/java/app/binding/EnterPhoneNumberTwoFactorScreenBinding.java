/*
 * Binds the enter_phone_number_two_factor_screen layout: a LinearLayout root with a phone number
 * input, a message TextView and a submit MaterialButton. inflate builds the tree without attaching
 * it, adds it to parent when asked, and passes the root to bind. bind fills the @NonNull fields
 * only when all three children are found, so code holding a binding can use them without null
 * checks.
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
 * Holds the views of the phone number step of two-factor by phone.
 */
public final class EnterPhoneNumberTwoFactorScreenBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText twoFactorPhoneInput;

    @NonNull
    public final TextView twoFactorPhoneMessage;

    @NonNull
    public final MaterialButton twoFactorPhoneSubmit;

    private EnterPhoneNumberTwoFactorScreenBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText twoFactorPhoneInput, @NonNull TextView twoFactorPhoneMessage, @NonNull MaterialButton twoFactorPhoneSubmit) {
        this.rootView = rootView;
        this.twoFactorPhoneInput = twoFactorPhoneInput;
        this.twoFactorPhoneMessage = twoFactorPhoneMessage;
        this.twoFactorPhoneSubmit = twoFactorPhoneSubmit;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EnterPhoneNumberTwoFactorScreenBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true, since addView is called on it. With
        // a null parent and false, the root gets no container layout params.
        View root = inflater.inflate(R.layout.enter_phone_number_two_factor_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static EnterPhoneNumberTwoFactorScreenBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go input, message, submit. id is reassigned before each search, so after a break
        // it names the view that failed; a layout lacking only the submit button throws naming
        // two_factor_phone_submit.
        missingId: {
            id = R.id.two_factor_phone_input;
            TextInputEditText twoFactorPhoneInput = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorPhoneInput == null) {
                break missingId;
            }

            id = R.id.two_factor_phone_message;
            TextView twoFactorPhoneMessage = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorPhoneMessage == null) {
                break missingId;
            }

            id = R.id.two_factor_phone_submit;
            MaterialButton twoFactorPhoneSubmit = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorPhoneSubmit == null) {
                break missingId;
            }

            // Casting the root to LinearLayout throws ClassCastException if the layout's root is
            // another type.
            return new EnterPhoneNumberTwoFactorScreenBinding((LinearLayout) rootView, twoFactorPhoneInput, twoFactorPhoneMessage, twoFactorPhoneSubmit);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
