/*
 * Binds ssh_key_editor_screen to a holder of its LinearLayout root and seventeen child references.
 * Among them are a nested action bar binding, paired text input layouts and edit texts for the
 * label, private key, passphrase, public key and certificate, the unlock, add-certificate,
 * remove-certificate and save buttons, a linear progress indicator and an info text. inflate
 * inflates the layout and hands the root to bind. bind finds action_bar first and wraps it with
 * ActionBarBinding.bind, then the other children in field order, and the constructor runs only
 * after all lookups succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ProgressButton;

import views.ViewBindingHelper;

/**
 * Holds the views of the SSH key editor; each field is looked up once in bind and is never null
 * afterwards.
 */
public final class SshKeyEditorBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The binding of the action bar rather than a view; it is built from the view found under
     * action_bar.
     */
    @NonNull
    public final ActionBarBinding actionBar;

    /**
     * Each TextInputLayout field has a TextInputEditText partner that is looked up right after it
     * under its own id; both ids of every pair are required.
     */
    @NonNull
    public final TextInputLayout labelLayout;

    @NonNull
    public final TextInputEditText labelEdit;

    @NonNull
    public final TextInputLayout privateKeyLayout;

    @NonNull
    public final TextInputEditText privateKeyEdit;

    @NonNull
    public final TextInputLayout passphraseLayout;

    @NonNull
    public final TextInputEditText passphraseEdit;

    /**
     * A MaterialButton, while saveButton is the app's ProgressButton; each is looked up under its
     * own id.
     */
    @NonNull
    public final MaterialButton unlockButton;

    /**
     * A Material LinearProgressIndicator found under ssh_key_progress, unlike the ProgressBar type
     * the sign-in and reset screens hold.
     */
    @NonNull
    public final LinearProgressIndicator progress;

    @NonNull
    public final TextInputLayout publicKeyLayout;

    @NonNull
    public final TextInputEditText publicKeyEdit;

    @NonNull
    public final TextInputLayout certificateLayout;

    @NonNull
    public final TextInputEditText certificateEdit;

    @NonNull
    public final MaterialButton addCertificateButton;

    @NonNull
    public final MaterialButton removeCertificateButton;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final ProgressButton saveButton;

    private SshKeyEditorBinding(@NonNull LinearLayout rootView,
            @NonNull ActionBarBinding actionBar,
            @NonNull TextInputLayout labelLayout,
            @NonNull TextInputEditText labelEdit,
            @NonNull TextInputLayout privateKeyLayout,
            @NonNull TextInputEditText privateKeyEdit,
            @NonNull TextInputLayout passphraseLayout,
            @NonNull TextInputEditText passphraseEdit,
            @NonNull MaterialButton unlockButton,
            @NonNull LinearProgressIndicator progress,
            @NonNull TextInputLayout publicKeyLayout,
            @NonNull TextInputEditText publicKeyEdit,
            @NonNull TextInputLayout certificateLayout,
            @NonNull TextInputEditText certificateEdit,
            @NonNull MaterialButton addCertificateButton,
            @NonNull MaterialButton removeCertificateButton,
            @NonNull TextView infoText,
            @NonNull ProgressButton saveButton) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.labelLayout = labelLayout;
        this.labelEdit = labelEdit;
        this.privateKeyLayout = privateKeyLayout;
        this.privateKeyEdit = privateKeyEdit;
        this.passphraseLayout = passphraseLayout;
        this.passphraseEdit = passphraseEdit;
        this.unlockButton = unlockButton;
        this.progress = progress;
        this.publicKeyLayout = publicKeyLayout;
        this.publicKeyEdit = publicKeyEdit;
        this.certificateLayout = certificateLayout;
        this.certificateEdit = certificateEdit;
        this.addCertificateButton = addCertificateButton;
        this.removeCertificateButton = removeCertificateButton;
        this.infoText = infoText;
        this.saveButton = saveButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SshKeyEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                  boolean attachToParent) {
        // parent is used only for layout params here; adding root to it is the separate step
        // below.
        View root = inflater.inflate(R.layout.ssh_key_editor_screen, parent, false);
        if (attachToParent) {
            // parent is marked @Nullable, but this call needs it to be non-null; a null parent
            // with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static SshKeyEditorBinding bind(@NonNull View rootView) {
        // Set before each lookup; if ssh_key_passphrase_edit is missing, the block is left with id
        // equal to R.id.ssh_key_passphrase_edit after six ids were found.
        int id;
        // Every null lookup breaks to the throw below; the only normal exit is the return at the
        // end of the block.
        missingId: {
            id = R.id.action_bar;
            View actionBarView = ViewBindingHelper.findChildViewById(rootView, id);
            if (actionBarView == null) {
                break missingId;
            }
            // Wrapped before the label lookups, so an exception from ActionBarBinding.bind leaves
            // this method before they run and bypasses the message below.
            ActionBarBinding actionBar = ActionBarBinding.bind(actionBarView);
            id = R.id.ssh_key_label_layout;
            TextInputLayout labelLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (labelLayout == null) {
                break missingId;
            }
            id = R.id.ssh_key_label_edit;
            TextInputEditText labelEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (labelEdit == null) {
                break missingId;
            }
            id = R.id.ssh_key_private_key_layout;
            TextInputLayout privateKeyLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (privateKeyLayout == null) {
                break missingId;
            }
            id = R.id.ssh_key_private_key_edit;
            TextInputEditText privateKeyEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (privateKeyEdit == null) {
                break missingId;
            }
            id = R.id.ssh_key_passphrase_layout;
            TextInputLayout passphraseLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (passphraseLayout == null) {
                break missingId;
            }
            id = R.id.ssh_key_passphrase_edit;
            TextInputEditText passphraseEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (passphraseEdit == null) {
                break missingId;
            }
            id = R.id.ssh_key_unlock_button;
            MaterialButton unlockButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (unlockButton == null) {
                break missingId;
            }
            // The progress indicator is looked up between the unlock button and the public key
            // pair, matching the field and constructor order.
            id = R.id.ssh_key_progress;
            LinearProgressIndicator progress = ViewBindingHelper.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.ssh_key_public_key_layout;
            TextInputLayout publicKeyLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (publicKeyLayout == null) {
                break missingId;
            }
            id = R.id.ssh_key_public_key_edit;
            TextInputEditText publicKeyEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (publicKeyEdit == null) {
                break missingId;
            }
            id = R.id.ssh_key_certificate_layout;
            TextInputLayout certificateLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (certificateLayout == null) {
                break missingId;
            }
            id = R.id.ssh_key_certificate_edit;
            TextInputEditText certificateEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (certificateEdit == null) {
                break missingId;
            }
            // Both certificate buttons are required ids; bind fails if either one is absent from
            // the layout.
            id = R.id.ssh_key_add_certificate_button;
            MaterialButton addCertificateButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (addCertificateButton == null) {
                break missingId;
            }
            id = R.id.ssh_key_remove_certificate_button;
            MaterialButton removeCertificateButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (removeCertificateButton == null) {
                break missingId;
            }
            id = R.id.ssh_key_info;
            TextView infoText = ViewBindingHelper.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }
            id = R.id.ssh_key_save_button;
            ProgressButton saveButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }
            // The argument order follows the constructor's parameters; the LinearLayout cast
            // throws ClassCastException if the root is another view type.
            return new SshKeyEditorBinding(
                    (LinearLayout) rootView, actionBar, labelLayout, labelEdit, privateKeyLayout,
                    privateKeyEdit, passphraseLayout, passphraseEdit, unlockButton, progress,
                    publicKeyLayout, publicKeyEdit, certificateLayout, certificateEdit,
                    addCertificateButton, removeCertificateButton, infoText, saveButton);
        }
        // The resource name is fetched inline; getResourceName gives the package:type/entry form
        // of the id left by the failed lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
