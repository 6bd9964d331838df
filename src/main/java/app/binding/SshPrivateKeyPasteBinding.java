/*
 * Binds a private-key paste screen whose root is a CoordinatorLayout. The bound parts are an
 * embedded action bar, the layouts around it, the key text field with its input layout, and the
 * validate and save-anyway buttons. inflate builds the view tree from its layout resource and
 * passes the root to bind. bind looks up each required child in turn and wraps the nested action
 * bar view in its own ActionBarBinding partway through the chain. The object is constructed only
 * after every child is found, and the root is stored twice, as rootView and as coordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import views.ViewBindingHelper;

import com.server.auditor.ssh.client.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SshPrivateKeyPasteBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ActionBarBinding actionBar;

    @NonNull
    public final ConstraintLayout actionBarLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextInputEditText privateKeyEdit;

    @NonNull
    public final TextInputLayout privateKeyInputLayout;

    @NonNull
    public final ConstraintLayout privateKeyPanel;

    @NonNull
    public final MaterialButton saveAnywayButton;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final MaterialButton validateButton;

    private SshPrivateKeyPasteBinding(@NonNull CoordinatorLayout rootView,
                                      @NonNull ActionBarBinding actionBar,
                                      @NonNull ConstraintLayout actionBarLayout,
                                      @NonNull ConstraintLayout contentLayout,
                                      @NonNull TextInputEditText privateKeyEdit,
                                      @NonNull TextInputLayout privateKeyInputLayout,
                                      @NonNull ConstraintLayout privateKeyPanel,
                                      @NonNull MaterialButton saveAnywayButton,
                                      @NonNull CoordinatorLayout coordinatorLayout,
                                      @NonNull MaterialButton validateButton) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.actionBarLayout = actionBarLayout;
        this.contentLayout = contentLayout;
        this.privateKeyEdit = privateKeyEdit;
        this.privateKeyInputLayout = privateKeyInputLayout;
        this.privateKeyPanel = privateKeyPanel;
        this.saveAnywayButton = saveAnywayButton;
        this.coordinatorLayout = coordinatorLayout;
        this.validateButton = validateButton;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SshPrivateKeyPasteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(com.server.auditor.ssh.client.R.layout.ssh_private_key_paste_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws here, the view has already been added to parent whenever attachToParent
        // was true.
        return bind(root);
    }

    @NonNull
    public static SshPrivateKeyPasteBinding bind(@NonNull View rootView) {
        // id holds the first required view that was not found
        int id;
        missingId: {
            id = R.id.action_bar;
            View actionBar = ViewBindingHelper.findChildViewById(rootView, id);
            if (actionBar != null) {
                // Binding the nested action bar here, before the later lookups, means that a child
                // missing inside it surfaces as ActionBarBinding's own exception naming that inner
                // ID. The rest of this screen is then never checked. An action bar view that is
                // not a ConstraintLayout fails with ClassCastException inside that bind.
                ActionBarBinding binding_actionBar = ActionBarBinding.bind(actionBar);
                id = com.server.auditor.ssh.client.R.id.action_bar_layout;
                ConstraintLayout actionBarLayout = ViewBindingHelper.findChildViewById(rootView, id);
                if (actionBarLayout != null) {
                    id = com.server.auditor.ssh.client.R.id.content_layout;
                    ConstraintLayout contentLayout = ViewBindingHelper.findChildViewById(rootView, id);
                    if (contentLayout != null) {
                        id = com.server.auditor.ssh.client.R.id.edit_for_private_key;
                        TextInputEditText privateKeyEdit = ViewBindingHelper.findChildViewById(rootView, id);
                        if (privateKeyEdit != null) {
                            id = com.server.auditor.ssh.client.R.id.input_layout_for_private_key;
                            TextInputLayout privateKeyInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
                            if (privateKeyInputLayout != null) {
                                id = com.server.auditor.ssh.client.R.id.private_key_panel;
                                ConstraintLayout privateKeyPanel = ViewBindingHelper.findChildViewById(rootView, id);
                                if (privateKeyPanel != null) {
                                    id = com.server.auditor.ssh.client.R.id.save_anyway;
                                    MaterialButton saveAnywayButton = ViewBindingHelper.findChildViewById(rootView, id);
                                    if (saveAnywayButton != null) {
                                        // This root cast runs before the validate button lookup. A
                                        // root that is not a CoordinatorLayout therefore throws
                                        // ClassCastException even when the validate button would
                                        // also have been missing.
                                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
                                        id = com.server.auditor.ssh.client.R.id.validate_private_key;
                                        MaterialButton validateButton = ViewBindingHelper.findChildViewById(rootView, id);
                                        if (validateButton != null) {
                                            // Casts the root again; rootView and coordinatorLayout
                                            // end up holding the same reference.
                                            return new SshPrivateKeyPasteBinding((CoordinatorLayout) rootView,
                                                    binding_actionBar, actionBarLayout, contentLayout, privateKeyEdit,
                                                    privateKeyInputLayout, privateKeyPanel, saveAnywayButton,
                                                    coordinatorLayout, validateButton);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup at this level returned null; failures inside the nested
            // action bar have already thrown.
            break missingId;
        }
        // The message names the resource for the id assigned last, for example
        // edit_for_private_key when the key field is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
