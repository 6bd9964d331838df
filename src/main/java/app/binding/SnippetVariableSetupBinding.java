/*
 * Binds snippet_variable_setup to a holder with a ConstraintLayout root, a nested action bar
 * binding, and the preview, input and button views. inflate inflates the layout and passes the
 * root to bind. bind finds toolbar_layout first and wraps it with ActionBarBinding.bind, then
 * finds the other five views in order. It builds the holder only if every lookup succeeds, and
 * otherwise throws NullPointerException with the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the snippet variables screen: its action bar, the preview of the script, the
 * input of the selected variable and the next and run buttons.
 */
public final class SnippetVariableSetupBinding {
  private final ConstraintLayout rootView;

  /**
   * Not a view but the binding of the action bar, built in bind from the view found under
   * toolbar_layout.
   */
  public final ActionBarBinding toolbarLayout;

  public final TextView snippetPreviewText;

  /**
   * This layout and snippetVariableEditText are found under separate ids, and both must be present
   * for bind to succeed.
   */
  public final TextInputLayout snippetVariableEditTextLayout;

  public final TextInputEditText snippetVariableEditText;

  public final MaterialButton actionButton;

  public final MaterialButton runButton;

  private SnippetVariableSetupBinding(ConstraintLayout rootView, ActionBarBinding toolbarLayout,
      TextView snippetPreviewText, TextInputLayout snippetVariableEditTextLayout,
      TextInputEditText snippetVariableEditText, MaterialButton actionButton, MaterialButton runButton) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.snippetPreviewText = snippetPreviewText;
    this.snippetVariableEditTextLayout = snippetVariableEditTextLayout;
    this.snippetVariableEditText = snippetVariableEditText;
    this.actionButton = actionButton;
    this.runButton = runButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SnippetVariableSetupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params only; attaching is the separate step below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.snippet_variable_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SnippetVariableSetupBinding bind(View rootView) {
    // Holds the id under lookup; if run_button is missing, id is R.id.run_button when the block is
    // left, even though every earlier view, the toolbar included, was found.
    int id;
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Runs before the later lookups, so an exception from ActionBarBinding.bind leaves this
      // method before any of them run and does not pass through the message below.
      ActionBarBinding toolbarLayoutBinding = ActionBarBinding.bind(toolbarLayout);

      id = R.id.snippet_preview_text;
      TextView snippetPreviewText = ViewBindingHelper.findChildViewById(rootView, id);
      if (snippetPreviewText == null) {
        break missingId;
      }

      id = R.id.snippet_variable_edit_text_layout;
      TextInputLayout snippetVariableEditTextLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (snippetVariableEditTextLayout == null) {
        break missingId;
      }

      id = R.id.snippet_variable_edit_text;
      TextInputEditText snippetVariableEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (snippetVariableEditText == null) {
        break missingId;
      }

      id = R.id.action_button;
      MaterialButton actionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.run_button;
      MaterialButton runButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (runButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout here, unlike the LinearLayout roots cast in the other
      // holders.
      return new SnippetVariableSetupBinding((ConstraintLayout) rootView, toolbarLayoutBinding,
          snippetPreviewText, snippetVariableEditTextLayout, snippetVariableEditText, actionButton, runButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
