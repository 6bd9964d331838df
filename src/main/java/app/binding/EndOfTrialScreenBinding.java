/*
 * Wraps the end-of-trial screen layout. inflate builds the view tree and hands its root to bind.
 * bind resolves each direct child by id in a fixed order, and also hands the four included plan
 * bottom-part views to their own binding classes. All of these go to the private constructor, so a
 * returned instance exposes only non-null views and nested bindings. A missing child at any step
 * makes bind throw with the resource name of the id that failed. getRoot returns the top
 * ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ToolbarImageButtonWithOvalRipple;

import views.ViewBindingHelper;

public final class EndOfTrialScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToolbarImageButtonWithOvalRipple backButton;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ConstraintLayout bottomPanel;

  /**
   * Holds a nested binding instead of a raw view; its children are reached through it, for example
   * businessTrialPlanBottomPart.getRoot() and its own fields.
   */
  @NonNull
  public final BusinessTrialPlanBottomPartBinding businessTrialPlanBottomPart;

  @NonNull
  public final TabLayout dotIndicator;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final TextView expiredPlanTypeInfo;

  @NonNull
  public final ViewPager2 planCardsCarousel;

  @NonNull
  public final ProPlanBottomPartBinding proPlanBottomPart;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final StarterPlanBottomPartBinding starterPlanBottomPart;

  @NonNull
  public final TeamTrialPlanBottomPartBinding teamTrialPlanBottomPart;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatImageView upgradeImage;

  /**
   * This is private, so bind is the only way to create an instance, and it calls this only after
   * every lookup and every nested bind has finished.
   */
  private EndOfTrialScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarImageButtonWithOvalRipple backButton, @NonNull View bottomDivider,
      @NonNull ConstraintLayout bottomPanel,
      @NonNull BusinessTrialPlanBottomPartBinding businessTrialPlanBottomPart,
      @NonNull TabLayout dotIndicator, @NonNull Guideline endGuide,
      @NonNull TextView expiredPlanTypeInfo, @NonNull ViewPager2 planCardsCarousel,
      @NonNull ProPlanBottomPartBinding proPlanBottomPart, @NonNull Guideline startGuide,
      @NonNull StarterPlanBottomPartBinding starterPlanBottomPart,
      @NonNull TeamTrialPlanBottomPartBinding teamTrialPlanBottomPart, @NonNull TextView title,
      @NonNull AppCompatImageView upgradeImage) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomDivider = bottomDivider;
    this.bottomPanel = bottomPanel;
    this.businessTrialPlanBottomPart = businessTrialPlanBottomPart;
    this.dotIndicator = dotIndicator;
    this.endGuide = endGuide;
    this.expiredPlanTypeInfo = expiredPlanTypeInfo;
    this.planCardsCarousel = planCardsCarousel;
    this.proPlanBottomPart = proPlanBottomPart;
    this.startGuide = startGuide;
    this.starterPlanBottomPart = starterPlanBottomPart;
    this.teamTrialPlanBottomPart = teamTrialPlanBottomPart;
    this.title = title;
    this.upgradeImage = upgradeImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndOfTrialScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The view is attached below, so the value passed to
    // bind is the inflated root and not the parent.
    View root = inflater.inflate(R.layout.end_of_trial_screen, parent, false);
    // A true flag needs a non-null parent; if parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndOfTrialScreenBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves the failing id in place.
    // For example, if back_button through bottom_panel exist but the business bottom part does
    // not, R.id.business_trial_plan_bottom_part is reported.
    missingId: {
      id = R.id.back_button;
      ToolbarImageButtonWithOvalRipple backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      ConstraintLayout bottomPanel = ViewBindingHelper.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.business_trial_plan_bottom_part;
      View businessTrialPlanBottomPart = ViewBindingHelper.findChildViewById(rootView, id);
      if (businessTrialPlanBottomPart == null) {
        break missingId;
      }
      // The included view is bound straight away, before dot_indicator and the later ids are
      // checked. Anything bind of the nested class throws therefore surfaces first, and this
      // method never reaches its own error message.
      BusinessTrialPlanBottomPartBinding businessTrialPlanBottomPartBinding = BusinessTrialPlanBottomPartBinding.bind(businessTrialPlanBottomPart);

      id = R.id.dot_indicator;
      TabLayout dotIndicator = ViewBindingHelper.findChildViewById(rootView, id);
      if (dotIndicator == null) {
        break missingId;
      }

      id = R.id.end_guide;
      Guideline endGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.expired_plan_type_info;
      TextView expiredPlanTypeInfo = ViewBindingHelper.findChildViewById(rootView, id);
      if (expiredPlanTypeInfo == null) {
        break missingId;
      }

      id = R.id.plan_cards_carousel;
      ViewPager2 planCardsCarousel = ViewBindingHelper.findChildViewById(rootView, id);
      if (planCardsCarousel == null) {
        break missingId;
      }

      id = R.id.pro_plan_bottom_part;
      View proPlanBottomPart = ViewBindingHelper.findChildViewById(rootView, id);
      if (proPlanBottomPart == null) {
        break missingId;
      }
      // The same pattern as the business part: the nested bind runs at this point in the sequence,
      // after start_guide has not yet been looked up.
      ProPlanBottomPartBinding proPlanBottomPartBinding = ProPlanBottomPartBinding.bind(proPlanBottomPart);

      id = R.id.start_guide;
      Guideline startGuide = ViewBindingHelper.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.starter_plan_bottom_part;
      View starterPlanBottomPart = ViewBindingHelper.findChildViewById(rootView, id);
      if (starterPlanBottomPart == null) {
        break missingId;
      }
      StarterPlanBottomPartBinding starterPlanBottomPartBinding = StarterPlanBottomPartBinding.bind(starterPlanBottomPart);

      id = R.id.team_trial_plan_bottom_part;
      View teamTrialPlanBottomPart = ViewBindingHelper.findChildViewById(rootView, id);
      if (teamTrialPlanBottomPart == null) {
        break missingId;
      }
      TeamTrialPlanBottomPartBinding teamTrialPlanBottomPartBinding = TeamTrialPlanBottomPartBinding.bind(teamTrialPlanBottomPart);

      // The fully qualified R is the same class as the imported R, so this id resolves like the
      // others.
      id = com.server.auditor.ssh.client.R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.upgrade_image;
      AppCompatImageView upgradeImage = ViewBindingHelper.findChildViewById(rootView, id);
      if (upgradeImage == null) {
        break missingId;
      }

      // The root is cast only here, after all children are resolved, so a root of another type
      // fails with ClassCastException rather than a missing-view message. The nested bindings go
      // in, not the raw included views.
      return new EndOfTrialScreenBinding((ConstraintLayout) rootView, backButton, bottomDivider,
          bottomPanel, businessTrialPlanBottomPartBinding, dotIndicator, endGuide,
          expiredPlanTypeInfo, planCardsCarousel, proPlanBottomPartBinding, startGuide,
          starterPlanBottomPartBinding, teamTrialPlanBottomPartBinding, title, upgradeImage);
    }
    // This is reached only through a break. getResourceName returns the full package:type/entry
    // name, so the message ends in id/ followed by the missing entry, such as id/upgrade_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
