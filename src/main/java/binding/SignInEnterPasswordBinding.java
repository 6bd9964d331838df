/*
 * Inflates sign_in_enter_password, or wraps a view already inflated from it, and keeps the
 * password step's thirteen views. These are the scroll container and its content, the username
 * line, the password field with its input layout and error text, the throttling message and its
 * container, the continue, sign-in form and logout buttons, an image, and the included wizard
 * toolbar. inflate always ends in bind, and bind checks the views in a fixed order and fails on
 * the first one missing. Callers get either a binding with every field non-null or an exception.
 */
package binding;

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
import databinding.WizardToolbarBinding;
import views.ViewBindingHelper;

/**
 * Holds the views of the sign-in password step.
 */
public final class SignInEnterPasswordBinding {
  private final LinearLayout rootView;

  public final LinearLayout contentLayout;

  public final NestedScrollView contentScrollContainer;

  public final MaterialButton continueButton;

  public final ImageView image;

  public final TextView loginThrottledMessage;

  public final LinearLayout loginThrottledMessageContainer;

  public final MaterialButton logoutButton;

  public final TextInputEditText passwordEditText;

  public final TextView passwordError;

  public final TextInputLayout passwordInputLayout;

  public final MaterialButton signInFormButton;

  public final WizardToolbarBinding toolbarLayout;

  public final TextView usernameInfo;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already been
   * checked non-null there.
   */
  private SignInEnterPasswordBinding(LinearLayout rootView, LinearLayout contentLayout, NestedScrollView contentScrollContainer, MaterialButton continueButton, ImageView image, TextView loginThrottledMessage, LinearLayout loginThrottledMessageContainer, MaterialButton logoutButton, TextInputEditText passwordEditText, TextView passwordError, TextInputLayout passwordInputLayout, MaterialButton signInFormButton, WizardToolbarBinding toolbarLayout, TextView usernameInfo) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentScrollContainer = contentScrollContainer;
    this.continueButton = continueButton;
    this.image = image;
    this.loginThrottledMessage = loginThrottledMessage;
    this.loginThrottledMessageContainer = loginThrottledMessageContainer;
    this.logoutButton = logoutButton;
    this.passwordEditText = passwordEditText;
    this.passwordError = passwordError;
    this.passwordInputLayout = passwordInputLayout;
    this.signInFormButton = signInFormButton;
    this.toolbarLayout = toolbarLayout;
    this.usernameInfo = usernameInfo;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SignInEnterPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and attaches afterwards only when asked, so the view handed to
    // bind is always this layout's root. attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.sign_in_enter_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SignInEnterPasswordBinding bind(View rootView) {
    int id;
    // id is set before each lookup, and every failure breaks out of the labelled block, so after
    // the block id names the first missing view. For example, a layout lacking both password_error
    // and username_info reports password_error, since it is checked earlier.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.content_scroll_container;
      NestedScrollView contentScrollContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentScrollContainer == null) {
        break missingId;
      }

      id = R.id.continue_button;
      MaterialButton continueButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindingHelper.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.login_throttled_message;
      TextView loginThrottledMessage = ViewBindingHelper.findChildViewById(rootView, id);
      if (loginThrottledMessage == null) {
        break missingId;
      }

      id = R.id.login_throttled_message_container;
      LinearLayout loginThrottledMessageContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (loginThrottledMessageContainer == null) {
        break missingId;
      }

      id = R.id.logout_button;
      MaterialButton logoutButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      TextInputEditText passwordEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.password_error;
      TextView passwordError = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordError == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_form_button;
      MaterialButton signInFormButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (signInFormButton == null) {
        break missingId;
      }

      // The toolbar is an included layout, so its root view is found first and only then wrapped
      // by WizardToolbarBinding.bind. Any exception from that call escapes before username_info is
      // looked up, and the missing-ID message below is skipped.
      id = R.id.toolbar_layout;
      View toolbarLayoutView = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      WizardToolbarBinding toolbarLayout = WizardToolbarBinding.bind(toolbarLayoutView);

      id = R.id.username_info;
      TextView usernameInfo = ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameInfo == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which is alphabetical by ID. Swapping two of the
      // same type would compile and bind the wrong views, for example the two LinearLayouts, the
      // three MaterialButtons or the three TextViews. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new SignInEnterPasswordBinding((LinearLayout) rootView, contentLayout, contentScrollContainer, continueButton, image, loginThrottledMessage, loginThrottledMessageContainer, logoutButton, passwordEditText, passwordError, passwordInputLayout, signInFormButton, toolbarLayout, usernameInfo);
    }
    // getResourceName gives the full package:type/entry name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
