/*
 * Binds the end_of_trial_create_team_screen layout: a LinearLayout root with a back ImageButton,
 * team-name and emails EditTexts each with an error TextView, and a create MaterialButton. bind
 * resolves each child through one generic helper, require, instead of a labelled block. It passes
 * the results straight to the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the create team screen: the team's name, the colleagues' e-mails, their errors and the button.
 */
public final class EndOfTrialCreateTeamBinding {
  private final LinearLayout rootView;
  public final ImageButton backButton;
  public final EditText teamNameInput;
  public final TextView teamNameError;
  public final EditText emailsInput;
  public final TextView emailsError;
  public final MaterialButton createButton;
  private EndOfTrialCreateTeamBinding(LinearLayout rootView, ImageButton backButton, EditText teamNameInput, TextView teamNameError, EditText emailsInput, TextView emailsError, MaterialButton createButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.teamNameInput = teamNameInput;
    this.teamNameError = teamNameError;
    this.emailsInput = emailsInput;
    this.emailsError = emailsError;
    this.createButton = createButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EndOfTrialCreateTeamBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.end_of_trial_create_team_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static EndOfTrialCreateTeamBinding bind(View rootView) {
    // Java evaluates arguments left to right. The root is cast first, then the views are required
    // in the order back, name input, name error, emails input, emails error, button. The first
    // null throws, and later views are never looked up.
    return new EndOfTrialCreateTeamBinding((LinearLayout) rootView, require(rootView, R.id.create_team_back), require(rootView, R.id.create_team_name_input), require(rootView, R.id.create_team_name_error), require(rootView, R.id.create_team_emails_input), require(rootView, R.id.create_team_emails_error), require(rootView, R.id.create_team_button));
  }

  /**
   * T is inferred from the constructor parameter each call fills, so no explicit cast is written
   * at the call site. On null it throws instead of returning, so no field of the binding can be
   * null.
   */
  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
