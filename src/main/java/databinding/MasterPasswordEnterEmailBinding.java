/*
 * Binds the e-mail entry layout: a LinearLayout root holding a logout button, scroll container,
 * content layout, e-mail field, error text, image and next button. inflate creates the tree and
 * hands its root to bind. bind checks the seven ids in the order the fields are declared and
 * throws NullPointerException naming the first one absent. No lookup result is stored in an
 * instance until all succeed, so a failed bind leaves no half-built binding.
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
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the e-mail step that signs in again after the session ended.
 */
public final class MasterPasswordEnterEmailBinding {
  private final LinearLayout rootView;

  public final MaterialButton actionBarLogoutButton;

  public final LinearLayout contentLayout;

  public final NestedScrollView contentScrollContainer;

  public final TextInputEditText emailEditText;

  public final TextView emailError;

  public final ImageView image;

  public final MaterialButton nextButton;

  private MasterPasswordEnterEmailBinding(LinearLayout rootView, MaterialButton actionBarLogoutButton, LinearLayout contentLayout, NestedScrollView contentScrollContainer, TextInputEditText emailEditText, TextView emailError, ImageView image, MaterialButton nextButton) {
    this.rootView = rootView;
    this.actionBarLogoutButton = actionBarLogoutButton;
    this.contentLayout = contentLayout;
    this.contentScrollContainer = contentScrollContainer;
    this.emailEditText = emailEditText;
    this.emailError = emailError;
    this.image = image;
    this.nextButton = nextButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MasterPasswordEnterEmailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches, so the returned view is this layout's root. The optional addView
    // afterwards puts it at the end of parent.
    View root = inflater.inflate(R.layout.master_password_enter_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static MasterPasswordEnterEmailBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported. If both the logout button and the next button
      // are missing, the message names action_bar_logout_button.
      id = R.id.action_bar_logout_button;
      MaterialButton actionBarLogoutButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarLogoutButton == null) {
        break missingId;
      }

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

      id = R.id.email_edit_text;
      TextInputEditText emailEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.email_error;
      TextView emailError = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailError == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindingHelper.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The cast is the last check. A root that is not a LinearLayout passes every lookup and then
      // fails here with ClassCastException, not the NullPointerException below.
      return new MasterPasswordEnterEmailBinding((LinearLayout) rootView, actionBarLogoutButton, contentLayout, contentScrollContainer, emailEditText, emailError, image, nextButton);
    }
    // Reached only through break, with id holding the failed lookup. An id unknown to the
    // resources would make getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
