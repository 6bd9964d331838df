/*
 * Binds the connection_flow_password layout: a LinearLayout with cancel and submit buttons, a
 * prompt text, a TextInputLayout and a TextInputEditText. inflate builds the tree and passes it to
 * bind, which finds the five children through ViewBindingHelper.findChildViewById. The first null
 * leaves the labeled block, and the id then held is named in a NullPointerException. On success
 * all five views go to the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the connection flow's step that asks for a password, a passphrase or an answer.
 */
public final class PasswordBinding {
  private final LinearLayout rootView;

  public final MaterialButton cancelButton;

  public final TextInputEditText interactiveInputField;

  public final TextInputLayout interactiveInputLayout;

  public final TextView promptText;

  public final MaterialButton submitButton;

  private PasswordBinding(LinearLayout rootView, MaterialButton cancelButton,
                          TextInputEditText interactiveInputField,
                          TextInputLayout interactiveInputLayout, TextView promptText,
                          MaterialButton submitButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.interactiveInputField = interactiveInputField;
    this.interactiveInputLayout = interactiveInputLayout;
    this.promptText = promptText;
    this.submitButton = submitButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PasswordBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here; the root is attached by the addView below, and only
    // when asked.
    View root = inflater.inflate(R.layout.connection_flow_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static PasswordBinding bind(View rootView) {
    // Kept outside the block because the throw after it reads it; it holds the id of the last
    // lookup tried.
    int id;
    missingId: {
      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The edit field is looked up before its layout, so a layout missing both reports
      // interactive_input_field.
      id = R.id.interactive_input_field;
      TextInputEditText interactiveInputField = ViewBindingHelper.findChildViewById(rootView, id);
      if (interactiveInputField == null) {
        break missingId;
      }

      id = R.id.interactive_input_layout;
      TextInputLayout interactiveInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (interactiveInputLayout == null) {
        break missingId;
      }

      id = R.id.prompt_text;
      TextView promptText = ViewBindingHelper.findChildViewById(rootView, id);
      if (promptText == null) {
        break missingId;
      }

      id = R.id.submit_button;
      MaterialButton submitButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Reached only once all five are found; the cast throws ClassCastException unless the root
      // is a LinearLayout.
      return new PasswordBinding((LinearLayout) rootView, cancelButton, interactiveInputField,
          interactiveInputLayout, promptText, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
