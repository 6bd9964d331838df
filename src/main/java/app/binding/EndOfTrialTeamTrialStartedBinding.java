/*
 * Binds the end_of_trial_team_trial_started_screen layout: a LinearLayout root with a Lottie
 * animation view, a title, a LinearLayout bottom panel and an action MaterialButton. inflate
 * creates the tree and optionally attaches it. bind then collects the four children through
 * require and throws on the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the screen telling the team trial started: the animation, the title and the button panel.
 */
public final class EndOfTrialTeamTrialStartedBinding {
  private final LinearLayout rootView;
  public final LottieAnimationView successAnimation;
  public final TextView title;
  /**
   * A LinearLayout found by its own bottom_panel id, distinct from the root even though both share
   * the type.
   */
  public final LinearLayout bottomPanel;
  public final MaterialButton actionButton;
  private EndOfTrialTeamTrialStartedBinding(LinearLayout rootView, LottieAnimationView successAnimation, TextView title, LinearLayout bottomPanel, MaterialButton actionButton) {
    this.rootView = rootView;
    this.successAnimation = successAnimation;
    this.title = title;
    this.bottomPanel = bottomPanel;
    this.actionButton = actionButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EndOfTrialTeamTrialStartedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.end_of_trial_team_trial_started_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static EndOfTrialTeamTrialStartedBinding bind(View rootView) {
    // Lookups happen in argument order: success_animation, team_trial_started_title, bottom_panel,
    // action_button. The first one missing ends bind with its name in the message.
    return new EndOfTrialTeamTrialStartedBinding((LinearLayout) rootView, require(rootView, R.id.success_animation), require(rootView, R.id.team_trial_started_title), require(rootView, R.id.bottom_panel), require(rootView, R.id.action_button));
  }

  /**
   * Throws rather than returning null, so every field passed to the constructor is non-null.
   */
  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
