/*
 * Binds sign_up_enter_email to a holder of the back button, the title, the e-mail input, its error
 * text, a progress bar and the next button. inflate builds the view tree and gives its root to
 * bind. bind looks the six children up in order through ViewBindingHelper.findChildViewById,
 * constructs the holder only when none is null, and otherwise throws NullPointerException naming
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the e-mail step of sign-up.
 */
public final class SignUpEnterEmailBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final TextView title;

  /**
   * The ids back_button, title, email_input, email_error and progress are the same ones the
   * sign-in e-mail step looks up; only the final button id, next_button, differs.
   */
  public final TextInputEditText emailInput;

  public final TextView emailError;

  public final ProgressBar progress;

  public final MaterialButton nextButton;

  private SignUpEnterEmailBinding(LinearLayout rootView, ImageButton backButton, TextView title, TextInputEditText emailInput, TextView emailError, ProgressBar progress, MaterialButton nextButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.title = title;
    this.emailInput = emailInput;
    this.emailError = emailError;
    this.progress = progress;
    this.nextButton = nextButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SignUpEnterEmailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent gives the inflated root its layout params without attaching it; attaching is the
    // separate step below, which fails on a null parent.
    View root = inflater.inflate(R.layout.sign_up_enter_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SignUpEnterEmailBinding bind(View rootView) {
    // Tracks the id under lookup so that the throw below can name it; if email_error is absent,
    // the message names email_error and progress and next_button are never searched for.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.email_input;
      TextInputEditText emailInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_error;
      TextView emailError = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailError == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindingHelper.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // All six views exist at this point; a root that is not a LinearLayout fails the cast with
      // ClassCastException.
      return new SignUpEnterEmailBinding((LinearLayout) rootView, backButton, title, emailInput, emailError, progress, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
