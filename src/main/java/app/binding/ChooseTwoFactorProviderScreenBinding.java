/*
 * Binds the two-factor provider picker, which holds a radio group and a next button. inflate
 * builds the view tree detached and hands it to bind. bind looks up the group first and the button
 * second, and gives up with the resource name of the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the two-factor provider picker.
 */
public final class ChooseTwoFactorProviderScreenBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RadioGroup twoFactorProviders;

    @NonNull
    public final MaterialButton twoFactorProviderNext;

    private ChooseTwoFactorProviderScreenBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup twoFactorProviders, @NonNull MaterialButton twoFactorProviderNext) {
        this.rootView = rootView;
        this.twoFactorProviders = twoFactorProviders;
        this.twoFactorProviderNext = twoFactorProviderNext;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChooseTwoFactorProviderScreenBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.choose_two_factor_provider_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first required view that is not found.
     */
    @NonNull
    public static ChooseTwoFactorProviderScreenBinding bind(@NonNull View rootView) {
        int id;
        // A break ends the block early and falls through to the throw, where id still holds the id
        // of the view that was missing.
        missingId: {
            id = R.id.two_factor_providers;
            RadioGroup twoFactorProviders = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorProviders == null) {
                break missingId;
            }

            id = R.id.two_factor_provider_next;
            MaterialButton twoFactorProviderNext = ViewBindingHelper.findChildViewById(rootView, id);
            if (twoFactorProviderNext == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new ChooseTwoFactorProviderScreenBinding((LinearLayout) rootView, twoFactorProviders, twoFactorProviderNext);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
