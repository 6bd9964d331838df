/*
 * Binds the end_of_trial_create_team_trial_progress_screen layout: a LinearLayout root with a
 * title TextView and a ProcessingProgressView. inflate creates the tree, and bind fetches both
 * children through require, which throws on the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ProcessingProgressView;
import views.ViewBindingHelper;

/**
 * Holds the views of the team trial's progress screen: the title and the progress.
 */
public final class EndOfTrialCreateTeamTrialProgressScreenBinding {
  private final LinearLayout rootView;
  public final TextView processingTitle;
  public final ProcessingProgressView progressView;
  private EndOfTrialCreateTeamTrialProgressScreenBinding(LinearLayout rootView, TextView processingTitle, ProcessingProgressView progressView) {
    this.rootView = rootView;
    this.processingTitle = processingTitle;
    this.progressView = progressView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EndOfTrialCreateTeamTrialProgressScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.end_of_trial_create_team_trial_progress_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static EndOfTrialCreateTeamTrialProgressScreenBinding bind(View rootView) {
    // Arguments run left to right: the root cast, then processing_title, then progress_view. A
    // layout missing both views therefore reports processing_title.
    return new EndOfTrialCreateTeamTrialProgressScreenBinding((LinearLayout) rootView, require(rootView, R.id.processing_title), require(rootView, R.id.progress_view));
  }

  /**
   * Returns the found view typed as whatever the caller's argument slot expects. On null it throws
   * a NullPointerException whose message holds the id's resource name.
   */
  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
