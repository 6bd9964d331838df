/*
 * Gives typed access to the identity editor form in the identity_editor layout: title, username,
 * password, SSH key area and vault selector. inflate creates the view tree and passes it to bind.
 * bind resolves thirteen children with View.findViewById before calling the private constructor,
 * so a half-filled instance cannot be produced. Callers take the root from getRoot to show the
 * form and reach the fields directly. The @NonNull marks on the fields and parameters describe
 * what bind guarantees; the annotations enforce nothing at run time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

/**
 * Holds the views of the identity editor form; each field is looked up once in bind and is never
 * null afterwards.
 */
public final class IdentityEditorBinding {
    /**
     * Cast to LinearLayout only at the end of bind, after every child was found.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton attachKeyButton;

    @NonNull
    public final ImageButton detachKeyButton;

    /**
     * Found and stored like the other views; nothing here ties it to the two key buttons, each of
     * which is looked up on its own from the root.
     */
    @NonNull
    public final FrameLayout keyButtonsContainer;

    @NonNull
    public final TextInputEditText passwordEditText;

    @NonNull
    public final CheckBox showPasswordCheckbox;

    @NonNull
    public final LinearLayout sshKeyContainer;

    /**
     * A plain EditText, unlike the TextInputEditText fields, so TextInputEditText-specific calls
     * are not available on it.
     */
    @NonNull
    public final EditText sshKeyEditText;

    @NonNull
    public final TextView sshKeyHintView;

    @NonNull
    public final TextInputLayout textInputLayoutUsername;

    @NonNull
    public final TextInputEditText titleEditText;

    @NonNull
    public final TextInputLayout titleInputLayout;

    @NonNull
    public final TextInputEditText usernameEditText;

    @NonNull
    public final VaultSelectorView vaultSelector;

    /**
     * Private, so bind is the only way to build an instance. The parameter order matches the field
     * order, which bind's call relies on because several parameters share a type.
     */
    private IdentityEditorBinding(@NonNull LinearLayout rootView, @NonNull ImageButton attachKeyButton,
                                  @NonNull ImageButton detachKeyButton, @NonNull FrameLayout keyButtonsContainer,
                                  @NonNull TextInputEditText passwordEditText, @NonNull CheckBox showPasswordCheckbox,
                                  @NonNull LinearLayout sshKeyContainer, @NonNull EditText sshKeyEditText,
                                  @NonNull TextView sshKeyHintView, @NonNull TextInputLayout textInputLayoutUsername,
                                  @NonNull TextInputEditText titleEditText, @NonNull TextInputLayout titleInputLayout,
                                  @NonNull TextInputEditText usernameEditText, @NonNull VaultSelectorView vaultSelector) {
        this.rootView = rootView;
        this.attachKeyButton = attachKeyButton;
        this.detachKeyButton = detachKeyButton;
        this.keyButtonsContainer = keyButtonsContainer;
        this.passwordEditText = passwordEditText;
        this.showPasswordCheckbox = showPasswordCheckbox;
        this.sshKeyContainer = sshKeyContainer;
        this.sshKeyEditText = sshKeyEditText;
        this.sshKeyHintView = sshKeyHintView;
        this.textInputLayoutUsername = textInputLayoutUsername;
        this.titleEditText = titleEditText;
        this.titleInputLayout = titleInputLayout;
        this.usernameEditText = usernameEditText;
        this.vaultSelector = vaultSelector;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates identity_editor. If attachToParent is true, parent must not be null.
     */
    @NonNull
    public static IdentityEditorBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // With attach set to false, the inflater uses parent only to create the root's layout
        // parameters; addView below attaches it afterwards.
        View root = inflater.inflate(R.layout.identity_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the children up in field order and throws for the first one missing.
     */
    @NonNull
    public static IdentityEditorBinding bind(@NonNull View rootView) {
        int id;
        // Before each lookup id is set to the ID being tried; a break out of this labeled block
        // therefore leaves the failing ID for the code after it.
        missingId: {
            id = R.id.attach_key_button;
            // View.findViewById checks the root itself and then its descendants. If an ID appears
            // more than once in the tree, whichever match the search reaches first is used.
            ImageButton attachKeyButton = rootView.findViewById(id);
            if (attachKeyButton == null) {
                break missingId;
            }

            id = R.id.detach_key_button;
            ImageButton detachKeyButton = rootView.findViewById(id);
            if (detachKeyButton == null) {
                break missingId;
            }

            id = R.id.key_buttons_container;
            FrameLayout keyButtonsContainer = rootView.findViewById(id);
            if (keyButtonsContainer == null) {
                break missingId;
            }

            id = R.id.password_edit_text;
            TextInputEditText passwordEditText = rootView.findViewById(id);
            if (passwordEditText == null) {
                break missingId;
            }

            id = R.id.show_password_checkbox;
            CheckBox showPasswordCheckbox = rootView.findViewById(id);
            if (showPasswordCheckbox == null) {
                break missingId;
            }

            id = R.id.ssh_key_container;
            LinearLayout sshKeyContainer = rootView.findViewById(id);
            if (sshKeyContainer == null) {
                break missingId;
            }

            id = R.id.ssh_key_edit_text;
            EditText sshKeyEditText = rootView.findViewById(id);
            if (sshKeyEditText == null) {
                break missingId;
            }

            id = R.id.ssh_key_hint_view;
            TextView sshKeyHintView = rootView.findViewById(id);
            if (sshKeyHintView == null) {
                break missingId;
            }

            // The username layout is stored here, but the title layout is stored further down; no
            // layout is kept for the password field.
            id = R.id.text_input_layout_username;
            TextInputLayout textInputLayoutUsername = rootView.findViewById(id);
            if (textInputLayoutUsername == null) {
                break missingId;
            }

            id = R.id.title_edit_text;
            TextInputEditText titleEditText = rootView.findViewById(id);
            if (titleEditText == null) {
                break missingId;
            }

            id = R.id.title_input_layout;
            TextInputLayout titleInputLayout = rootView.findViewById(id);
            if (titleInputLayout == null) {
                break missingId;
            }

            id = R.id.username_edit_text;
            TextInputEditText usernameEditText = rootView.findViewById(id);
            if (usernameEditText == null) {
                break missingId;
            }

            id = R.id.vault_selector;
            VaultSelectorView vaultSelector = rootView.findViewById(id);
            if (vaultSelector == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups are non-null. A root that is not a
            // LinearLayout then fails with ClassCastException, not with the missing-view message.
            return new IdentityEditorBinding((LinearLayout) rootView, attachKeyButton, detachKeyButton,
                    keyButtonsContainer, passwordEditText, showPasswordCheckbox, sshKeyContainer, sshKeyEditText,
                    sshKeyHintView, textInputLayoutUsername, titleEditText, titleInputLayout, usernameEditText,
                    vaultSelector);
        }
        // For example, if sshKeyHintView is absent, the message ends with :id/ssh_key_hint_view,
        // prefixed by the app's package name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
