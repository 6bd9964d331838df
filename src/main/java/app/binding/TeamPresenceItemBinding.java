/*
 * Binds a team_presence_item row to its avatar, name and status text views. inflate creates the
 * row, and bind fetches each child through require, which throws as soon as one id is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of a team presence row: the avatar letter, the name and the status.
 */
public final class TeamPresenceItemBinding {
  private final LinearLayout rootView;
  public final TextView avatar;
  public final TextView name;
  public final TextView status;
  private TeamPresenceItemBinding(LinearLayout rootView, TextView avatar, TextView name, TextView status) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.name = name;
    this.status = status;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TeamPresenceItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.team_presence_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static TeamPresenceItemBinding bind(View rootView) {
    // Arguments are evaluated left to right, so with both name and status missing the exception
    // names team_member_name. T is inferred from each constructor parameter, so a child of another
    // class fails here with ClassCastException.
    return new TeamPresenceItemBinding((LinearLayout) rootView, require(rootView, R.id.team_member_avatar), require(rootView, R.id.team_member_name), require(rootView, R.id.team_member_status));
  }

  /**
   * A shared lookup, so each id is checked and reported in the same way.
   */
  private static <T extends View> T require(View rootView, int id) {
    T view = ViewBindingHelper.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
