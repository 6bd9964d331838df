/*
 * Gives typed access to the views of the fragment_snippet_editor layout, starting from either a
 * fresh inflation or an existing view tree. inflate builds the tree and hands it to bind. bind
 * looks up every required child by ID in a fixed order and wraps the two included sections in
 * their own binding classes. Only then does it call the private constructor, so any instance it
 * returns has every field set. The first child that cannot be found stops the lookup and is
 * reported by its resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView;
import views.ViewBindingHelper;

/**
 * Holds the views of the snippet editor.
 */
public final class FragmentSnippetEditorBinding {
  /**
   * Private and reached through getRoot; it is the same object that was passed to bind, cast to
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final ImageButton clearDefaultsImageButton;

  public final MaterialCheckBox closeAfterRunCheckbox;

  /**
   * Not a view but the binding of the included toolbar section, built by
   * SnippetEditorToolbarBinding.bind from the view found under R.id.editor_toolbar.
   */
  public final SnippetEditorToolbarBinding editorToolbar;

  public final TextView hostsText;

  public final ImageButton packageButton;

  public final TextInputEditText packageEditText;

  public final LinearLayout packageSection;

  public final TextInputEditText scriptEditText;

  public final TextInputLayout scriptInputLayout;

  public final Button selectHostsButton;

  public final TextInputEditText titleEditText;

  /**
   * Likewise a nested binding, built by SnippetVariablesPanelBinding.bind from the view found
   * under R.id.variables_panel.
   */
  public final SnippetVariablesPanelBinding variablesPanel;

  public final VaultSelectorView vaultSelector;

  private FragmentSnippetEditorBinding(ConstraintLayout rootView, ImageButton clearDefaultsImageButton, MaterialCheckBox closeAfterRunCheckbox, SnippetEditorToolbarBinding editorToolbar, TextView hostsText, ImageButton packageButton, TextInputEditText packageEditText, LinearLayout packageSection, TextInputEditText scriptEditText, TextInputLayout scriptInputLayout, Button selectHostsButton, TextInputEditText titleEditText, SnippetVariablesPanelBinding variablesPanel, VaultSelectorView vaultSelector) {
    this.rootView = rootView;
    this.clearDefaultsImageButton = clearDefaultsImageButton;
    this.closeAfterRunCheckbox = closeAfterRunCheckbox;
    this.editorToolbar = editorToolbar;
    this.hostsText = hostsText;
    this.packageButton = packageButton;
    this.packageEditText = packageEditText;
    this.packageSection = packageSection;
    this.scriptEditText = scriptEditText;
    this.scriptInputLayout = scriptInputLayout;
    this.selectHostsButton = selectHostsButton;
    this.titleEditText = titleEditText;
    this.variablesPanel = variablesPanel;
    this.vaultSelector = vaultSelector;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentSnippetEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Giving the inflater the parent with attach set to false lets it size the root with the
    // parent's layout parameters without attaching it. The explicit addView below does the
    // attaching, so a null parent works only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_snippet_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static FragmentSnippetEditorBinding bind(View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block to the shared error code after it. id
    // is set before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    missingId: {
      id = R.id.clear_defaults_image_button;
      ImageButton clearDefaultsImageButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (clearDefaultsImageButton == null) {
        break missingId;
      }

      id = R.id.close_after_run_checkbox;
      MaterialCheckBox closeAfterRunCheckbox = ViewBindingHelper.findChildViewById(rootView, id);
      if (closeAfterRunCheckbox == null) {
        break missingId;
      }

      id = R.id.editor_toolbar;
      View editorToolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (editorToolbar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, so any exception from
      // SnippetEditorToolbarBinding.bind escapes before the later views are checked.
      SnippetEditorToolbarBinding binding_editorToolbar = SnippetEditorToolbarBinding.bind(editorToolbar);

      id = R.id.hosts_text;
      TextView hostsText = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostsText == null) {
        break missingId;
      }

      id = R.id.package_button;
      ImageButton packageButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (packageButton == null) {
        break missingId;
      }

      id = R.id.package_edit_text;
      TextInputEditText packageEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (packageEditText == null) {
        break missingId;
      }

      id = R.id.package_section;
      LinearLayout packageSection = ViewBindingHelper.findChildViewById(rootView, id);
      if (packageSection == null) {
        break missingId;
      }

      id = R.id.script_edit_text;
      TextInputEditText scriptEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (scriptEditText == null) {
        break missingId;
      }

      id = R.id.script_input_layout;
      TextInputLayout scriptInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (scriptInputLayout == null) {
        break missingId;
      }

      id = R.id.select_hosts_button;
      Button selectHostsButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (selectHostsButton == null) {
        break missingId;
      }

      id = R.id.title_edit_text;
      TextInputEditText titleEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.variables_panel;
      View variablesPanel = ViewBindingHelper.findChildViewById(rootView, id);
      if (variablesPanel == null) {
        break missingId;
      }
      // Same pattern as the toolbar: the found view is passed on to its own binding, and that
      // binding's field is stored instead of the raw view.
      SnippetVariablesPanelBinding binding_variablesPanel = SnippetVariablesPanelBinding.bind(variablesPanel);

      id = R.id.vault_selector;
      VaultSelectorView vaultSelector = ViewBindingHelper.findChildViewById(rootView, id);
      if (vaultSelector == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The cast comes last, so a root that is not
      // a ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // message.
      return new FragmentSnippetEditorBinding((ConstraintLayout) rootView, clearDefaultsImageButton, closeAfterRunCheckbox, binding_editorToolbar, hostsText, packageButton, packageEditText, packageSection, scriptEditText, scriptInputLayout, selectHostsButton, titleEditText, binding_variablesPanel, vaultSelector);
    }
    // getResourceName returns the full package:type/entry form; for example, a missing hosts_text
    // is reported with the app package followed by :id/hosts_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
