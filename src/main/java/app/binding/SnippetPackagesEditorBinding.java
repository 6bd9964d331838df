/*
 * Binds the snippet-package editor screen: a ConstraintLayout root containing an included action
 * bar, a name input (layout plus edit text), a vault selector and three Guidelines. inflate
 * creates the layout and passes its root to bind. bind finds each child by ID, wraps the
 * action-bar view in its own ActionBarBinding, and returns a binding only when every required view
 * is found. Otherwise it throws NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import views.ViewBindingHelper;

import com.server.auditor.ssh.client.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;

public final class SnippetPackagesEditorBinding {
    private final ConstraintLayout rootView;
    
    /**
     * Unlike the other fields, this holds a nested binding object rather than a view. bind cannot
     * proceed past its first check unless the action_bar child is present.
     */
    @NonNull
    public final ActionBarBinding actionBar;
    
    public final Guideline bottomGuideline;
    
    public final Guideline endGuideline;
    
    public final TextInputLayout nameEditLayout;
    
    public final TextInputEditText nameEditText;
    
    public final Guideline startGuideline;
    
    public final VaultSelectorView vaultSelector;
    
    private SnippetPackagesEditorBinding(
        final ConstraintLayout rootView,
        @NonNull final ActionBarBinding actionBar,
        final Guideline bottomGuideline,
        final Guideline endGuideline,
        final TextInputLayout nameEditLayout,
        final TextInputEditText nameEditText,
        final Guideline startGuideline,
        final VaultSelectorView vaultSelector) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.bottomGuideline = bottomGuideline;
        this.endGuideline = endGuideline;
        this.nameEditLayout = nameEditLayout;
        this.nameEditText = nameEditText;
        this.startGuideline = startGuideline;
        this.vaultSelector = vaultSelector;
    }
    
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    /**
     * parent may be null only when attachToParent is false; with true and a null parent,
     * parent.addView throws NullPointerException.
     */
    @NonNull
    public static SnippetPackagesEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, final boolean attachToParent) {
        // The fully qualified R is the same class as the imported R, so these references and the
        // shorter R.id ones resolve to identical resources.
        final View root = inflater.inflate(com.server.auditor.ssh.client.R.layout.snippet_packages_editor_layout,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static SnippetPackagesEditorBinding bind(@NonNull final View rootView) {
        // Holds the ID of the current lookup; after a break it identifies the missing view for the
        // message at the end.
        int id;
        missingId: {
            id = R.id.action_bar;
            // The action bar is fetched as a plain View with no cast, because its own children are
            // resolved by ActionBarBinding.bind. Nothing here catches exceptions, so any thrown
            // there propagates out of this method.
            final View actionBar = ViewBindingHelper.findChildViewById(rootView, id);
            if (actionBar == null) {
                break missingId;
            }
            final ActionBarBinding actionBarBinding = ActionBarBinding.bind(actionBar);
            
            id = com.server.auditor.ssh.client.R.id.bottom_guideline;
            final Guideline bottomGuideline = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomGuideline == null) {
                break missingId;
            }
            
            id = com.server.auditor.ssh.client.R.id.end_guideline;
            final Guideline endGuideline = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (endGuideline == null) {
                break missingId;
            }
            
            id = com.server.auditor.ssh.client.R.id.name_edit_layout;
            final TextInputLayout nameEditLayout = (TextInputLayout) ViewBindingHelper.findChildViewById(rootView, id);
            if (nameEditLayout == null) {
                break missingId;
            }
            
            id = com.server.auditor.ssh.client.R.id.name_edit_text;
            final TextInputEditText nameEditText = (TextInputEditText) ViewBindingHelper.findChildViewById(rootView, id);
            if (nameEditText == null) {
                break missingId;
            }
            
            id = com.server.auditor.ssh.client.R.id.start_guideline;
            final Guideline startGuideline = (Guideline) ViewBindingHelper.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }
            
            id = com.server.auditor.ssh.client.R.id.vault_selector;
            final VaultSelectorView vaultSelector = (VaultSelectorView) ViewBindingHelper.findChildViewById(rootView, id);
            if (vaultSelector == null) {
                break missingId;
            }
            
            // The root cast comes last, so a missing child is reported before a
            // non-ConstraintLayout root would cause ClassCastException.
            return new SnippetPackagesEditorBinding((ConstraintLayout) rootView, actionBarBinding,
                    bottomGuideline,
                    endGuideline, nameEditLayout, nameEditText, startGuideline, vaultSelector);
        }
        // Example: a layout lacking only the vault selector passes every earlier check and breaks
        // with id set to vault_selector, so the message ends in ":id/vault_selector".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                id)));
    }
}
