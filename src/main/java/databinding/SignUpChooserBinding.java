/*
 * Binds the sign-up chooser layout to typed fields, including a nested ActionBar binding for its
 * top bar. inflate builds the layout and calls bind. bind first finds the bar's container and
 * hands it to ActionBar.bind, then looks up the remaining views in a fixed order and builds the
 * binding only when all are found. Both bind methods follow the same pattern: a missing view ends
 * the lookups, and the last tried id becomes a resource name in a NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the sign-up chooser: its top bar, the header that scrolls with the choices, and the
 * buttons of each way to sign up.
 */
public final class SignUpChooserBinding {
  private final LinearLayout rootView;

  /**
   * Nested binding for the top bar; its two buttons are reached through its own fields.
   */
  public final ActionBar actionBar;

  public final NestedScrollView contentScrollContainer;

  public final LinearLayout contentLayout;

  public final ImageView image;

  public final TextView title;

  public final TextView description;

  public final Button emailSignUpButton;

  public final Button createAccountButton;

  public final Button qrCodeSignUpButton;

  public final Button alreadyHaveAccountButton;

  public final Button skipOnboardingButton;

  public final TextView termsText;

  private SignUpChooserBinding(LinearLayout rootView, ActionBar actionBar, NestedScrollView contentScrollContainer,
      LinearLayout contentLayout, ImageView image, TextView title, TextView description, Button emailSignUpButton,
      Button createAccountButton, Button qrCodeSignUpButton, Button alreadyHaveAccountButton,
      Button skipOnboardingButton, TextView termsText) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.contentScrollContainer = contentScrollContainer;
    this.contentLayout = contentLayout;
    this.image = image;
    this.title = title;
    this.description = description;
    this.emailSignUpButton = emailSignUpButton;
    this.createAccountButton = createAccountButton;
    this.qrCodeSignUpButton = qrCodeSignUpButton;
    this.alreadyHaveAccountButton = alreadyHaveAccountButton;
    this.skipOnboardingButton = skipOnboardingButton;
    this.termsText = termsText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the returned view is the layout root; it is added to parent only
   * when attachToParent is true, which then requires a non-null parent.
   */
  public static SignUpChooserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_up_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SignUpChooserBinding bind(View rootView) {
    // Holds the id most recently looked up; after a break it identifies the missing view.
    int id;
    missingId: {
      // The bar's container is checked first and ActionBar.bind runs at once, so a missing button
      // inside the bar throws with that button's id before any later view is checked.
      id = R.id.action_bar_layout;
      View actionBarView = ViewBindingHelper.findChildViewById(rootView, id);
      if (actionBarView == null) {
        break missingId;
      }
      ActionBar actionBar = ActionBar.bind(actionBarView);

      id = R.id.content_scroll_container;
      NestedScrollView contentScrollContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentScrollContainer == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindingHelper.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindingHelper.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.email_sign_up_button;
      Button emailSignUpButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (emailSignUpButton == null) {
        break missingId;
      }

      id = R.id.create_account_button;
      Button createAccountButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (createAccountButton == null) {
        break missingId;
      }

      id = R.id.qr_code_sign_up_button;
      Button qrCodeSignUpButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (qrCodeSignUpButton == null) {
        break missingId;
      }

      id = R.id.already_have_account_button;
      Button alreadyHaveAccountButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (alreadyHaveAccountButton == null) {
        break missingId;
      }

      id = R.id.skip_onboarding_button;
      Button skipOnboardingButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (skipOnboardingButton == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindingHelper.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup succeeds, so a wrong root type
      // surfaces here as ClassCastException.
      return new SignUpChooserBinding((LinearLayout) rootView, actionBar, contentScrollContainer, contentLayout,
          image, title, description, emailSignUpButton, createAccountButton, qrCodeSignUpButton,
          alreadyHaveAccountButton, skipOnboardingButton, termsText);
    }
    // Reached only by a break; getResourceName turns the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The chooser's top bar: the Google sign-up button and the arrow that leaves the chooser; only one of the
   * two shows at a time.
   */
  public static final class ActionBar {
    /**
     * Root of the bar, cast to FrameLayout in bind.
     */
    private final FrameLayout rootView;

    public final ImageButton actionBarBackButton;

    public final ImageButton actionBarBackButtonArrow;

    private ActionBar(FrameLayout rootView, ImageButton actionBarBackButton, ImageButton actionBarBackButtonArrow) {
      this.rootView = rootView;
      this.actionBarBackButton = actionBarBackButton;
      this.actionBarBackButtonArrow = actionBarBackButtonArrow;
    }

    public FrameLayout getRoot() {
      return rootView;
    }

    /**
     * Takes the bar's container, as found by the outer bind, not the chooser's root; throws
     * NullPointerException naming the first of its two buttons that is missing.
     */
    public static ActionBar bind(View rootView) {
      int id;
      missingId: {
        id = R.id.action_bar_back_button;
        ImageButton actionBarBackButton = ViewBindingHelper.findChildViewById(rootView, id);
        if (actionBarBackButton == null) {
          break missingId;
        }

        id = R.id.action_bar_back_button_arrow;
        ImageButton actionBarBackButtonArrow = ViewBindingHelper.findChildViewById(rootView, id);
        if (actionBarBackButtonArrow == null) {
          break missingId;
        }

        // Both buttons were found; the cast requires the bar's root to be a FrameLayout.
        return new ActionBar((FrameLayout) rootView, actionBarBackButton, actionBarBackButtonArrow);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }
}
