/*
 * Binds the change password form by resolving eight children by id, from the back button to the
 * change button, and stops at the first one that is absent. inflate inflates the layout detached,
 * attaches it only when asked and then binds it.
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
 * Holds the views of the change password screen: the current and the new password, the code, the outcome and the button.
 */
public final class ChangePasswordBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final EditText currentPassword;

  public final EditText newPassword;

  public final TextView fieldError;

  public final EditText codeInput;

  public final TextView message;

  public final ProgressBar progress;

  public final MaterialButton changeButton;

  private ChangePasswordBinding(LinearLayout rootView, ImageButton backButton, EditText currentPassword, EditText newPassword, TextView fieldError, EditText codeInput, TextView message, ProgressBar progress, MaterialButton changeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.currentPassword = currentPassword;
    this.newPassword = newPassword;
    this.fieldError = fieldError;
    this.codeInput = codeInput;
    this.message = message;
    this.progress = progress;
    this.changeButton = changeButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ChangePasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only lends the root its layout params here. The root joins the parent through
    // addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.change_password_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ChangePasswordBinding bind(View rootView) {
    int id;
    // Every null lookup breaks to the throw after the block. Because id is reassigned just before
    // each lookup, it always names the failing view.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The current and the new password are told apart only by their ids, so each field is
      // whatever view the layout gives that id.
      id = R.id.change_password_current;
      EditText currentPassword = ViewBindingHelper.findChildViewById(rootView, id);
      if (currentPassword == null) {
        break missingId;
      }

      id = R.id.change_password_new;
      EditText newPassword = ViewBindingHelper.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.change_password_field_error;
      TextView fieldError = ViewBindingHelper.findChildViewById(rootView, id);
      if (fieldError == null) {
        break missingId;
      }

      id = R.id.change_password_code;
      EditText codeInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.change_password_message;
      TextView message = ViewBindingHelper.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The progress bar uses the generic progress id, the same one ChangeEmailBinding resolves.
      id = R.id.progress;
      ProgressBar progress = ViewBindingHelper.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.change_password_button;
      MaterialButton changeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (changeButton == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all eight lookups succeed, and it throws
      // ClassCastException if the root has another type.
      return new ChangePasswordBinding((LinearLayout) rootView, backButton, currentPassword, newPassword, fieldError, codeInput, message, progress, changeButton);
    }
    // For example, with the new-password field absent, lookups stop at change_password_new and the
    // message names it. The later views are not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
