/*
 * Binds the team_trial_plan_bottom_part layout to its single button. inflate creates the tree and
 * optionally attaches it, and bind finds the start_team_trial_button child or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the bottom part of the plans screen under the Team card: start a team trial.
 */
public final class TeamTrialPlanBottomPartBinding {
  private final LinearLayout rootView;

  public final Button startTeamTrialButton;

  private TeamTrialPlanBottomPartBinding(LinearLayout rootView, Button startTeamTrialButton) {
    this.rootView = rootView;
    this.startTeamTrialButton = startTeamTrialButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TeamTrialPlanBottomPartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that addView can be done explicitly. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.team_trial_plan_bottom_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static TeamTrialPlanBottomPartBinding bind(View rootView) {
    // Set before the lookup so the code after the labeled block knows which id was missing. With
    // only one child, a failure here always names start_team_trial_button.
    int id;
    missingId: {
      id = R.id.start_team_trial_button;
      Button startTeamTrialButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (startTeamTrialButton == null) {
        break missingId;
      }

      return new TeamTrialPlanBottomPartBinding((LinearLayout) rootView, startTeamTrialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
