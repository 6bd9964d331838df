/*
 * Binds the team_presence_screen layout to its back button, two status texts, progress bar and
 * list. inflate builds the tree without attaching it and optionally adds it to the parent. bind
 * then resolves the five children through require and fails on the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the team presence screen: this device's state, the account's role, the progress and the list.
 */
public final class TeamPresenceScreenBinding {
  private final LinearLayout rootView;
  public final ImageButton backButton;
  public final TextView connectionStatus;
  public final TextView roleStatus;
  public final ProgressBar progress;
  public final RecyclerView list;
  private TeamPresenceScreenBinding(LinearLayout rootView, ImageButton backButton, TextView connectionStatus, TextView roleStatus, ProgressBar progress, RecyclerView list) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.connectionStatus = connectionStatus;
    this.roleStatus = roleStatus;
    this.progress = progress;
    this.list = list;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TeamPresenceScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView keeps a single return path through bind.
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.team_presence_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static TeamPresenceScreenBinding bind(View rootView) {
    // Children are fetched in argument order: back, connection, role, progress, list. If only the
    // list is missing, the four earlier lookups run and the message names team_presence_list.
    return new TeamPresenceScreenBinding((LinearLayout) rootView, require(rootView, R.id.team_presence_back), require(rootView, R.id.team_presence_connection), require(rootView, R.id.team_presence_role), require(rootView, R.id.team_presence_progress), require(rootView, R.id.team_presence_list));
  }

  /**
   * The type parameter lets one helper serve ImageButton, TextView, ProgressBar and RecyclerView
   * without casts at the call site.
   */
  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
