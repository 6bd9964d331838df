/*
 * Binds reset_password_screen to a holder of seven views: a back button, the e-mail and info
 * texts, the sent message, a progress bar and the send and done buttons. inflate builds the tree
 * and passes its root to bind. bind looks each child up through
 * ViewBindingHelper.findChildViewById in a fixed order and builds the holder only when all are
 * found. The first miss ends binding with a NullPointerException that names the resource id.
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
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the forgotten-password screen: the e-mail the mail goes to, the outcome and the buttons.
 */
public final class ResetPasswordBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final TextView email;

  public final TextView info;

  public final TextView sentMessage;

  /**
   * Found under the shared id progress, not under an id with the reset_password prefix that the
   * texts and buttons use.
   */
  public final ProgressBar progress;

  public final MaterialButton sendButton;

  public final MaterialButton doneButton;

  private ResetPasswordBinding(LinearLayout rootView, ImageButton backButton, TextView email, TextView info, TextView sentMessage, ProgressBar progress, MaterialButton sendButton, MaterialButton doneButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.email = email;
    this.info = info;
    this.sentMessage = sentMessage;
    this.progress = progress;
    this.sendButton = sendButton;
    this.doneButton = doneButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ResetPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets its layout params shape root, while the add is
    // left to the explicit step below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.reset_password_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ResetPasswordBinding bind(View rootView) {
    // Assigned before each lookup so that a break leaves it on the id that failed; if
    // reset_password_info is absent, the message names that id even though back_button and
    // reset_password_email were found.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.reset_password_email;
      TextView email = ViewBindingHelper.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.reset_password_info;
      TextView info = ViewBindingHelper.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.reset_password_sent_message;
      TextView sentMessage = ViewBindingHelper.findChildViewById(rootView, id);
      if (sentMessage == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindingHelper.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.reset_password_send_button;
      MaterialButton sendButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.reset_password_done_button;
      MaterialButton doneButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast requires a LinearLayout root.
      return new ResetPasswordBinding((LinearLayout) rootView, backButton, email, info, sentMessage, progress, sendButton, doneButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
