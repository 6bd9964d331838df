package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the password step that signs in again after the session ended.
 */
public final class MasterPasswordEnterPasswordBinding {
  private final LinearLayout rootView;

  public final TextView connectionInfoTextView;

  public final LinearLayout contentContainer;

  public final NestedScrollView contentScrollContainer;

  public final TextView emailError;

  public final MaterialButton forgotPassword;

  public final ImageView image;

  public final MaterialButton loginContinue;

  public final LinearLayout loginThrottledMessageContainer;

  public final TextInputEditText passwordEditText;

  public final TextInputLayout passwordInputLayout;

  public final SubmitBlockBinding submitBlock;

  public final TextView usernameInfo;

  private MasterPasswordEnterPasswordBinding(LinearLayout rootView, TextView connectionInfoTextView, LinearLayout contentContainer, NestedScrollView contentScrollContainer, TextView emailError, MaterialButton forgotPassword, ImageView image, MaterialButton loginContinue, LinearLayout loginThrottledMessageContainer, TextInputEditText passwordEditText, TextInputLayout passwordInputLayout, SubmitBlockBinding submitBlock, TextView usernameInfo) {
    this.rootView = rootView;
    this.connectionInfoTextView = connectionInfoTextView;
    this.contentContainer = contentContainer;
    this.contentScrollContainer = contentScrollContainer;
    this.emailError = emailError;
    this.forgotPassword = forgotPassword;
    this.image = image;
    this.loginContinue = loginContinue;
    this.loginThrottledMessageContainer = loginThrottledMessageContainer;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.submitBlock = submitBlock;
    this.usernameInfo = usernameInfo;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MasterPasswordEnterPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.master_password_enter_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static MasterPasswordEnterPasswordBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.connection_info_text_view;
      TextView connectionInfoTextView = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectionInfoTextView == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_scroll_container;
      NestedScrollView contentScrollContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentScrollContainer == null) {
        break missingId;
      }

      id = R.id.email_error;
      TextView emailError = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailError == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      MaterialButton forgotPassword = ViewBindingHelper.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindingHelper.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.login_continue;
      MaterialButton loginContinue = ViewBindingHelper.findChildViewById(rootView, id);
      if (loginContinue == null) {
        break missingId;
      }

      id = R.id.login_throttled_message_container;
      LinearLayout loginThrottledMessageContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (loginThrottledMessageContainer == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      TextInputEditText passwordEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.submit_block;
      View submitBlockView = ViewBindingHelper.findChildViewById(rootView, id);
      if (submitBlockView == null) {
        break missingId;
      }
      SubmitBlockBinding submitBlock = SubmitBlockBinding.bind(submitBlockView);

      id = R.id.username_info;
      TextView usernameInfo = ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameInfo == null) {
        break missingId;
      }

      return new MasterPasswordEnterPasswordBinding((LinearLayout) rootView, connectionInfoTextView, contentContainer, contentScrollContainer, emailError, forgotPassword, image, loginContinue, loginThrottledMessageContainer, passwordEditText, passwordInputLayout, submitBlock, usernameInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
