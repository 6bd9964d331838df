/*
 * Binds the change e-mail form by looking up nine children by id in a fixed order, from the back
 * button down to the change button. The first one missing aborts binding. inflate is a thin
 * wrapper that inflates the layout detached, optionally attaches it and then defers to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the change e-mail screen: the current e-mail, the new one, the password and code that prove the change, the outcome and the button.
 */
public final class ChangeEmailBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final TextView currentEmail;

  public final EditText emailInput;

  public final TextView emailError;

  public final EditText passwordInput;

  public final EditText codeInput;

  public final TextView message;

  public final ProgressBar progress;

  public final MaterialButton changeButton;

  private ChangeEmailBinding(LinearLayout rootView, ImageButton backButton, TextView currentEmail, EditText emailInput, TextView emailError, EditText passwordInput, EditText codeInput, TextView message, ProgressBar progress, MaterialButton changeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.currentEmail = currentEmail;
    this.emailInput = emailInput;
    this.emailError = emailError;
    this.passwordInput = passwordInput;
    this.codeInput = codeInput;
    this.message = message;
    this.progress = progress;
    this.changeButton = changeButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ChangeEmailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root use the parent's layout params
    // without being added twice. Attaching is then done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.change_email_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ChangeEmailBinding bind(View rootView) {
    int id;
    // The labelled block gives every failed lookup one shared exit. break skips the return and
    // falls through to the throw, with id left on the failing view.
    missingId: {
      // back_button is the same id that ChangePasswordBinding and AwsToolbarBinding look up for
      // their back buttons.
      id = R.id.back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.change_email_current;
      TextView currentEmail = ViewBindingHelper.findChildViewById(rootView, id);
      if (currentEmail == null) {
        break missingId;
      }

      id = R.id.change_email_input;
      EditText emailInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.change_email_error;
      TextView emailError = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailError == null) {
        break missingId;
      }

      id = R.id.change_email_password;
      EditText passwordInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.change_email_code;
      EditText codeInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.change_email_message;
      TextView message = ViewBindingHelper.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // This looks up the shared progress id rather than a screen-specific one, and
      // ChangePasswordBinding looks up the same id.
      id = R.id.progress;
      ProgressBar progress = ViewBindingHelper.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.change_email_button;
      MaterialButton changeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (changeButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise the cast throws ClassCastException instead of
      // the missing-view error.
      return new ChangeEmailBinding((LinearLayout) rootView, backButton, currentEmail, emailInput, emailError, passwordInput, codeInput, message, progress, changeButton);
    }
    // getResourceName turns the numeric id into its full resource name, for example one ending in
    // change_email_code when only the code field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
