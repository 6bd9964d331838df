/*
 * Binds the four text-input views of an access-key form, found under a given root view, into one
 * holder of final fields. The static bind method looks up each view by ID in a fixed order and
 * builds the holder only when all four are present. Otherwise it throws, naming the first missing
 * ID.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import views.ViewBindingHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

public final class AccessKeysBinding {
    private final View rootView;
    
    public final TextInputLayout accessKeyLayout;
    public final TextInputEditText accessKeyEditText;
    public final TextInputEditText secretKeyEditText;
    public final TextInputLayout secretKeyLayout;
    
    /**
     * Parameter names differ from the field names: editForAccessKey fills accessKeyEditText, and
     * editForSecretKey fills secretKeyEditText.
     */
    private AccessKeysBinding(
        final View rootView,
        final TextInputLayout accessKeyLayout,
        final TextInputEditText editForAccessKey,
        final TextInputEditText editForSecretKey,
        final TextInputLayout secretKeyLayout) {
        this.rootView = rootView;
        this.accessKeyLayout = accessKeyLayout;
        this.accessKeyEditText = editForAccessKey;
        this.secretKeyEditText = editForSecretKey;
        this.secretKeyLayout = secretKeyLayout;
    }
    
    public static AccessKeysBinding bind(@NonNull final View rootView) {
        // id is reassigned before each lookup, so after a break it names the missing view. For
        // example, if only editForSecretKey is absent, the message reads "Missing required view
        // with ID: <package>:id/editForSecretKey".
        int id;
        missingId: {
            id = R.id.access_key_layout;
            // The compiler does not check this cast; a view with this ID but of another type fails
            // with ClassCastException rather than the missing-view error.
            final TextInputLayout accessKeyLayout = (TextInputLayout) ViewBindingHelper.findChildViewById(rootView, id);
            if (accessKeyLayout == null) {
                break missingId;
            }
            
            id = R.id.editForAccessKey;
            final TextInputEditText accessKeyEditText = (TextInputEditText) ViewBindingHelper.findChildViewById(rootView, id);
            if (accessKeyEditText == null) {
                break missingId;
            }
            
            id = R.id.editForSecretKey;
            final TextInputEditText secretKeyEditText = (TextInputEditText) ViewBindingHelper.findChildViewById(rootView, id);
            if (secretKeyEditText == null) {
                break missingId;
            }
            
            id = R.id.secret_key_layout;
            final TextInputLayout secretKeyLayout = (TextInputLayout) ViewBindingHelper.findChildViewById(rootView, id);
            if (secretKeyLayout == null) {
                break missingId;
            }
            
            return new AccessKeysBinding(rootView, accessKeyLayout, accessKeyEditText, secretKeyEditText, secretKeyLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                id)));
    }
}
