/*
 * Binds the sign-up password layout to typed fields, two of which are nested bindings: the
 * password strength views and the wizard toolbar. inflate builds the layout and calls bind. bind
 * looks up the plain views first. It then finds each nested root as a plain View and passes it to
 * that binding's own bind. The result is built only when every lookup succeeded.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import app.binding.PasswordStrengthBinding;
import views.ViewBindingHelper;

/**
 * Holds the views of the sign-up password step, the password strength views among them.
 */
public final class SignUpEnterPasswordBinding {
  private final LinearLayout rootView;

  public final LinearLayout contentLayout;

  public final NestedScrollView contentScrollContainer;

  public final MaterialButton continueButton;

  public final ImageView image;

  public final TextInputEditText passwordEditText;

  public final TextInputLayout passwordInputLayout;

  /**
   * Nested binding for the strength views, not a view itself.
   */
  public final PasswordStrengthBinding passwordStrengthLayout;

  /**
   * Nested binding for the wizard toolbar.
   */
  public final WizardToolbarBinding toolbar;

  private SignUpEnterPasswordBinding(LinearLayout rootView, LinearLayout contentLayout, NestedScrollView contentScrollContainer, MaterialButton continueButton, ImageView image, TextInputEditText passwordEditText, TextInputLayout passwordInputLayout, PasswordStrengthBinding passwordStrengthLayout, WizardToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentScrollContainer = contentScrollContainer;
    this.continueButton = continueButton;
    this.image = image;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordStrengthLayout = passwordStrengthLayout;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the layout root comes back, then adds it to parent only when
   * asked; a null parent with attachToParent true throws at addView.
   */
  public static SignUpEnterPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_up_enter_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SignUpEnterPasswordBinding bind(View rootView) {
    // Tracks the id being looked up, so the exception after the block names the missing view.
    int id;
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

      // The edit text and its TextInputLayout are both required and are looked up separately by
      // their own ids.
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

      // Looked up as a plain View because PasswordStrengthBinding.bind resolves its contents; that
      // call runs before the toolbar is checked, so anything it raises comes first.
      id = R.id.password_strength_layout;
      View passwordStrengthLayoutView = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordStrengthLayoutView == null) {
        break missingId;
      }
      PasswordStrengthBinding passwordStrengthLayout = PasswordStrengthBinding.bind(passwordStrengthLayoutView);

      // Last lookup: the toolbar root is handed to WizardToolbarBinding.bind, the same nested
      // binding the port forwarding type screen uses.
      id = R.id.toolbar;
      View toolbarView = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      WizardToolbarBinding toolbar = WizardToolbarBinding.bind(toolbarView);

      // The root is cast to LinearLayout only after all views and nested bindings have resolved.
      return new SignUpEnterPasswordBinding((LinearLayout) rootView, contentLayout, contentScrollContainer, continueButton, image, passwordEditText, passwordInputLayout, passwordStrengthLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
