/*
 * Binds an already inflated snippet variables panel to typed fields for its add and cancel
 * buttons, the variables list, the input container and the name field. bind is the only entry
 * point: it takes the panel's root view, looks up the five children in a fixed order and builds
 * the binding only when each one is present.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the variables panel under the snippet editor; reached through the editor binding.
 */
public final class SnippetVariablesPanelBinding {
  private final FrameLayout rootView;

  public final Button addSnippetVariableButton;

  public final Button cancelVariableButton;

  public final RecyclerView snippetVariablesRecycler;

  public final LinearLayout variableInputContainer;

  public final EditText variableNameInput;

  private SnippetVariablesPanelBinding(FrameLayout rootView, Button addSnippetVariableButton, Button cancelVariableButton, RecyclerView snippetVariablesRecycler, LinearLayout variableInputContainer, EditText variableNameInput) {
    this.rootView = rootView;
    this.addSnippetVariableButton = addSnippetVariableButton;
    this.cancelVariableButton = cancelVariableButton;
    this.snippetVariablesRecycler = snippetVariablesRecycler;
    this.variableInputContainer = variableInputContainer;
    this.variableNameInput = variableNameInput;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SnippetVariablesPanelBinding bind(View rootView) {
    // Holds the id of the current lookup; after a break it names the missing view in the
    // exception.
    int id;
    missingId: {
      // Lookups run in this order, so when both buttons are missing only
      // add_snippet_variable_button is reported.
      id = R.id.add_snippet_variable_button;
      Button addSnippetVariableButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (addSnippetVariableButton == null) {
        break missingId;
      }

      id = R.id.cancel_variable_button;
      Button cancelVariableButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (cancelVariableButton == null) {
        break missingId;
      }

      id = R.id.snippet_variables_recycler;
      RecyclerView snippetVariablesRecycler = ViewBindingHelper.findChildViewById(rootView, id);
      if (snippetVariablesRecycler == null) {
        break missingId;
      }

      // The input container and the name field are separate required views, each checked by its
      // own id.
      id = R.id.variable_input_container;
      LinearLayout variableInputContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (variableInputContainer == null) {
        break missingId;
      }

      id = R.id.variable_name_input;
      EditText variableNameInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (variableNameInput == null) {
        break missingId;
      }

      // Requires the given root to be a FrameLayout; the cast runs only after all five children
      // resolve.
      return new SnippetVariablesPanelBinding((FrameLayout) rootView, addSnippetVariableButton, cancelVariableButton, snippetVariablesRecycler, variableInputContainer, variableNameInput);
    }
    // Reached only by a break; the id of the failed lookup becomes a resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
