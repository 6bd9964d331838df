/*
 * Binds the SSH key host selector layout to a typed field for the hosts list and a nested toolbar
 * binding. inflate builds the layout and calls bind. bind checks the list, then finds the toolbar
 * root and passes it to ActionToolbarBinding.bind, returning a binding only when both succeed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the host picker of an SSH key: the toolbar and the list of groups and hosts.
 */
public final class SshKeyHostSelectorScreenBinding {
  private final LinearLayout rootView;

  public final RecyclerView hostsList;

  public final ActionToolbarBinding toolbarLayout;

  private SshKeyHostSelectorScreenBinding(LinearLayout rootView, RecyclerView hostsList, ActionToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.hostsList = hostsList;
    this.toolbarLayout = toolbarLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached so the layout root is returned; it is added to parent only when
   * attachToParent is true, which needs a non-null parent.
   */
  public static SshKeyHostSelectorScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.ssh_key_host_selector_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SshKeyHostSelectorScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.hosts_list;
      RecyclerView hostsList = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostsList == null) {
        break missingId;
      }

      // Checked after the list, so when both are missing the message names hosts_list; the toolbar
      // is kept as an ActionToolbarBinding rather than as a view.
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ActionToolbarBinding binding_toolbarLayout = ActionToolbarBinding.bind(toolbarLayout);

      // The root must be a LinearLayout for this cast to succeed.
      return new SshKeyHostSelectorScreenBinding((LinearLayout) rootView, hostsList, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
