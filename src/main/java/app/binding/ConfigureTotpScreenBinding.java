/*
 * Binds the authenticator setup step: the account and secret lines, the code field with its error
 * line, and the enable button. bind resolves these five children in that order, each by id, and
 * the first one that comes back null stops binding. inflate only inflates the layout detached,
 * optionally attaches it and then calls bind.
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
 * Holds the views of the authenticator app step: the secret and the code that confirms it.
 */
public final class ConfigureTotpScreenBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView totpAccount;

    @NonNull
    public final TextView totpSecret;

    @NonNull
    public final TextInputEditText totpCodeInput;

    @NonNull
    public final TextView totpCodeError;

    @NonNull
    public final MaterialButton totpEnableButton;

    private ConfigureTotpScreenBinding(@NonNull LinearLayout rootView, @NonNull TextView totpAccount, @NonNull TextView totpSecret, @NonNull TextInputEditText totpCodeInput, @NonNull TextView totpCodeError, @NonNull MaterialButton totpEnableButton) {
        this.rootView = rootView;
        this.totpAccount = totpAccount;
        this.totpSecret = totpSecret;
        this.totpCodeInput = totpCodeInput;
        this.totpCodeError = totpCodeError;
        this.totpEnableButton = totpEnableButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfigureTotpScreenBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root takes its layout params from the parent but is added to it only when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.configure_totp_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static ConfigureTotpScreenBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break into the throw below reports exactly the view that
        // failed. For example, a layout without the error line stops at totp_code_error after the
        // first three lookups succeed.
        missingId: {
            id = R.id.totp_account;
            TextView totpAccount = ViewBindingHelper.findChildViewById(rootView, id);
            if (totpAccount == null) {
                break missingId;
            }

            id = R.id.totp_secret;
            TextView totpSecret = ViewBindingHelper.findChildViewById(rootView, id);
            if (totpSecret == null) {
                break missingId;
            }

            id = R.id.totp_code_input;
            TextInputEditText totpCodeInput = ViewBindingHelper.findChildViewById(rootView, id);
            if (totpCodeInput == null) {
                break missingId;
            }

            id = R.id.totp_code_error;
            TextView totpCodeError = ViewBindingHelper.findChildViewById(rootView, id);
            if (totpCodeError == null) {
                break missingId;
            }

            id = R.id.totp_enable_button;
            MaterialButton totpEnableButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (totpEnableButton == null) {
                break missingId;
            }

            // This is reached only when all five views were found, and the cast needs the root to
            // be a LinearLayout.
            return new ConfigureTotpScreenBinding((LinearLayout) rootView, totpAccount, totpSecret, totpCodeInput, totpCodeError, totpEnableButton);
        }
        // getResourceName expands the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
