/*
 * Binds the two-factor code sign-in layout: a LinearLayout root with scroll container, content
 * layout, description text, image, code input layout and field, error text, submit button and an
 * included toolbar. inflate produces the tree and passes it to bind. bind resolves nine child ids
 * in a fixed order, wraps the toolbar view in its own WizardToolbarBinding, and throws
 * NullPointerException for the first id not found. A returned binding thus holds non-null
 * references to every view, and getRoot gives the tree to whoever places it on screen.
 */
package databinding;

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
 * Holds the views of the two-factor code step of a sign-in.
 */
public final class LoginRequireTwoFactorCodeBinding {
  private final LinearLayout rootView;

  public final LinearLayout contentLayout;

  public final NestedScrollView contentScrollContainer;

  public final TextView descriptionText;

  public final ImageView image;

  public final MaterialButton submitButton;

  /**
   * Nested binding for the included toolbar, not the toolbar view itself; reach the toolbar's
   * views through that binding.
   */
  public final WizardToolbarBinding toolbar;

  public final TextInputEditText totp2faCodeInputField;

  public final TextInputLayout totp2faCodeInputLayout;

  public final TextView twoFaError;

  private LoginRequireTwoFactorCodeBinding(LinearLayout rootView, LinearLayout contentLayout, NestedScrollView contentScrollContainer, TextView descriptionText, ImageView image, MaterialButton submitButton, WizardToolbarBinding toolbar, TextInputEditText totp2faCodeInputField, TextInputLayout totp2faCodeInputLayout, TextView twoFaError) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentScrollContainer = contentScrollContainer;
    this.descriptionText = descriptionText;
    this.image = image;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
    this.totp2faCodeInputField = totp2faCodeInputField;
    this.totp2faCodeInputLayout = totp2faCodeInputLayout;
    this.twoFaError = twoFaError;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LoginRequireTwoFactorCodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so bind gets this layout's root. With attachToParent true, the root is
    // added as the last child of parent, so parent must then be non-null.
    View root = inflater.inflate(R.layout.login_require_two_factor_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static LoginRequireTwoFactorCodeBinding bind(View rootView) {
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

      id = R.id.description_text;
      TextView descriptionText = ViewBindingHelper.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindingHelper.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.submit_button;
      MaterialButton submitButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because only the nested binding needs its type. A null here
      // breaks out before WizardToolbarBinding.bind is called, so that bind never receives null.
      View toolbarView = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates directly and bypasses the labeled error path
      // below.
      WizardToolbarBinding toolbar = WizardToolbarBinding.bind(toolbarView);

      id = R.id.totp_2fa_code_input_field;
      TextInputEditText totp2faCodeInputField = ViewBindingHelper.findChildViewById(rootView, id);
      if (totp2faCodeInputField == null) {
        break missingId;
      }

      id = R.id.totp_2fa_code_input_layout;
      TextInputLayout totp2faCodeInputLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (totp2faCodeInputLayout == null) {
        break missingId;
      }

      id = R.id.two_fa_error;
      TextView twoFaError = ViewBindingHelper.findChildViewById(rootView, id);
      if (twoFaError == null) {
        break missingId;
      }

      return new LoginRequireTwoFactorCodeBinding((LinearLayout) rootView, contentLayout, contentScrollContainer, descriptionText, image, submitButton, toolbar, totp2faCodeInputField, totp2faCodeInputLayout, twoFaError);
    }
    // getResourceName turns the numeric id into a package:type/entry name, so the message shows
    // the layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
