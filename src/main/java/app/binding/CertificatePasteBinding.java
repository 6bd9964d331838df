/*
 * Binds the certificate paste screen, whose action bar is itself a nested binding. inflate
 * inflates the layout detached and hands it to bind. bind then resolves the action bar, the input
 * layout and the text field one after another and gives up at the first that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the certificate paste screen; each field is looked up once in bind and is
 * never null afterwards.
 */
public final class CertificatePasteBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ActionBarBinding actionBar;

    @NonNull
    public final TextInputLayout certificateInputLayout;

    @NonNull
    public final TextInputEditText certificateEdit;

    private CertificatePasteBinding(@NonNull ConstraintLayout rootView, @NonNull ActionBarBinding actionBar,
                                    @NonNull TextInputLayout certificateInputLayout,
                                    @NonNull TextInputEditText certificateEdit) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.certificateInputLayout = certificateInputLayout;
        this.certificateEdit = certificateEdit;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, since attaching calls addView on it.
     */
    @NonNull
    public static CertificatePasteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.certificate_paste_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static CertificatePasteBinding bind(@NonNull View rootView) {
        // id is declared outside the block so the throw below can still read the last tried id.
        int id;
        missingId: {
            id = R.id.action_bar;
            View actionBar = ViewBindingHelper.findChildViewById(rootView, id);
            if (actionBar == null) {
                break missingId;
            }
            // The nested action bar is bound as soon as it is found, before the remaining lookups.
            // Anything ActionBarBinding.bind throws therefore surfaces ahead of a missing input
            // field.
            ActionBarBinding binding_actionBar = ActionBarBinding.bind(actionBar);
            id = R.id.certificate_input_layout;
            TextInputLayout certificateInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (certificateInputLayout == null) {
                break missingId;
            }
            id = R.id.certificate_edit;
            TextInputEditText certificateEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (certificateEdit == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout, or the cast throws.
            return new CertificatePasteBinding((ConstraintLayout) rootView, binding_actionBar,
                    certificateInputLayout, certificateEdit);
        }
        // This is reached only through a break, and id names the view whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
