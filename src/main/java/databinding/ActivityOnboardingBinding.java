/*
 * Binds the activity_onboarding layout: seven child views are found by ID once and kept in public
 * final fields beside the root LinearLayout. Both inflate overloads build the layout and pass it
 * to bind, and bind also works on a root view that already exists. Every field is marked @NonNull,
 * and that holds because bind returns an instance only after each lookup has succeeded.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the activity_onboarding layout, looked up once in bind.
 */
public final class ActivityOnboardingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final MaterialButton createAccountButton;

  @NonNull
  public final LinearLayout createAccountSectionLayout;

  @NonNull
  public final LinearLayout onboardingItemContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialButton upgradeButton;

  @NonNull
  public final LinearLayout upgradeSectionLayout;

  private ActivityOnboardingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull MaterialButton createAccountButton,
      @NonNull LinearLayout createAccountSectionLayout,
      @NonNull LinearLayout onboardingItemContainer, @NonNull Toolbar toolbar,
      @NonNull MaterialButton upgradeButton, @NonNull LinearLayout upgradeSectionLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.createAccountButton = createAccountButton;
    this.createAccountSectionLayout = createAccountSectionLayout;
    this.onboardingItemContainer = onboardingItemContainer;
    this.toolbar = toolbar;
    this.upgradeButton = upgradeButton;
    this.upgradeSectionLayout = upgradeSectionLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout parameters from, so the root's
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step. If attachToParent is true, parent must not be null.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use it for the root's layout parameters without
    // adding the view. The add happens below only when asked, so bind always receives the layout's
    // root.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required child that is not found.
   */
  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; after a break it still names the missing view used in the
    // message.
    int id;
    // Lookups run in the listed order and the first null breaks out, so only that view is
    // reported. For example, with both toolbar and upgrade_button absent, the exception names
    // toolbar.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.create_account_button;
      MaterialButton createAccountButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (createAccountButton == null) {
        break missingId;
      }

      id = R.id.create_account_section_layout;
      LinearLayout createAccountSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (createAccountSectionLayout == null) {
        break missingId;
      }

      id = R.id.onboarding_item_container;
      LinearLayout onboardingItemContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingItemContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.upgrade_button;
      MaterialButton upgradeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.upgrade_section_layout;
      LinearLayout upgradeSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradeSectionLayout == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityOnboardingBinding((LinearLayout) rootView, bottomLayout,
          createAccountButton, createAccountSectionLayout, onboardingItemContainer, toolbar,
          upgradeButton, upgradeSectionLayout);
    }
    // Resolves the numeric ID to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
