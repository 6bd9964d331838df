/*
 * Builds typed access to the generate_ssh_key_screen layout. inflate creates the tree, and bind
 * looks up the included action bar and ten further children in a fixed order, then passes them
 * with the root to the private constructor. The action bar's view is wrapped in its own
 * ActionBarBinding, so its inner views are reached through that nested object. A single missing
 * child stops bind with a NullPointerException naming that child's ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the SSH key generator; each field is looked up once in bind and is never
 * null afterwards.
 */
public final class GenerateSshKeyBinding {
    /**
     * The layout's outer view; bind casts it to LinearLayout, so any other outer view type fails
     * there.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding over the included action bar view, created from that view alone.
     */
    @NonNull
    public final ActionBarBinding actionBar;

    @NonNull
    public final TextInputLayout labelLayout;

    @NonNull
    public final TextInputEditText labelEdit;

    @NonNull
    public final RadioGroup typeGroup;

    @NonNull
    public final TextInputLayout passphraseLayout;

    @NonNull
    public final TextInputEditText passphraseEdit;

    @NonNull
    public final TextInputLayout confirmationLayout;

    @NonNull
    public final TextInputEditText confirmationEdit;

    @NonNull
    public final LinearProgressIndicator progress;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final MaterialButton generateButton;

    private GenerateSshKeyBinding(@NonNull LinearLayout rootView,
            @NonNull ActionBarBinding actionBar,
            @NonNull TextInputLayout labelLayout,
            @NonNull TextInputEditText labelEdit,
            @NonNull RadioGroup typeGroup,
            @NonNull TextInputLayout passphraseLayout,
            @NonNull TextInputEditText passphraseEdit,
            @NonNull TextInputLayout confirmationLayout,
            @NonNull TextInputEditText confirmationEdit,
            @NonNull LinearProgressIndicator progress,
            @NonNull TextView messageText,
            @NonNull MaterialButton generateButton) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.labelLayout = labelLayout;
        this.labelEdit = labelEdit;
        this.typeGroup = typeGroup;
        this.passphraseLayout = passphraseLayout;
        this.passphraseEdit = passphraseEdit;
        this.confirmationLayout = confirmationLayout;
        this.confirmationEdit = confirmationEdit;
        this.progress = progress;
        this.messageText = messageText;
        this.generateButton = generateButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false; otherwise the addView call throws
     * NullPointerException. Inflating with attachToRoot false still lets a non-null parent supply
     * layout parameters.
     */
    @NonNull
    public static GenerateSshKeyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.generate_ssh_key_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static GenerateSshKeyBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it names the view that was not found.
        int id;
        // The labeled block lets each failed check jump straight to the throw below; the only
        // other way out is the return at its end.
        missingId: {
            id = R.id.action_bar;
            View actionBarView = ViewBindingHelper.findChildViewById(rootView, id);
            if (actionBarView == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so anything ActionBarBinding.bind throws surfaces
            // ahead of a later missing view.
            ActionBarBinding actionBar = ActionBarBinding.bind(actionBarView);
            id = R.id.generate_key_label_layout;
            TextInputLayout labelLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (labelLayout == null) {
                break missingId;
            }
            id = R.id.generate_key_label_edit;
            TextInputEditText labelEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (labelEdit == null) {
                break missingId;
            }
            id = R.id.generate_key_type_group;
            RadioGroup typeGroup = ViewBindingHelper.findChildViewById(rootView, id);
            if (typeGroup == null) {
                break missingId;
            }
            id = R.id.generate_key_passphrase_layout;
            TextInputLayout passphraseLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (passphraseLayout == null) {
                break missingId;
            }
            id = R.id.generate_key_passphrase_edit;
            TextInputEditText passphraseEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (passphraseEdit == null) {
                break missingId;
            }
            id = R.id.generate_key_confirmation_layout;
            TextInputLayout confirmationLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (confirmationLayout == null) {
                break missingId;
            }
            id = R.id.generate_key_confirmation_edit;
            TextInputEditText confirmationEdit = ViewBindingHelper.findChildViewById(rootView, id);
            if (confirmationEdit == null) {
                break missingId;
            }
            id = R.id.generate_key_progress;
            LinearProgressIndicator progress = ViewBindingHelper.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.generate_key_message;
            TextView messageText = ViewBindingHelper.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            id = R.id.generate_key_button;
            MaterialButton generateButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (generateButton == null) {
                break missingId;
            }
            // Reached only when all eleven lookups have returned views. The root cast happens
            // last, after every lookup has passed.
            return new GenerateSshKeyBinding(
                    (LinearLayout) rootView, actionBar, labelLayout, labelEdit, typeGroup,
                    passphraseLayout, passphraseEdit, confirmationLayout, confirmationEdit,
                    progress, messageText, generateButton);
        }
        // For example, if generate_key_progress is absent, id still holds
        // R.id.generate_key_progress and the message ends with its resource name in
        // package:type/name form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
