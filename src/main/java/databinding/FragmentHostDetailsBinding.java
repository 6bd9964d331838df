/*
 * Binds fragment_host_details, a ScrollView whose children are the alias and status texts followed
 * by twelve rows, each row a LinearLayout container plus the TextView that shows its value.
 * inflate builds the tree and passes it to bind, which searches every required id in a fixed order
 * and constructs the holder only if all are present. The constructor only stores references, so
 * the instance reflects the views bind found and nothing is looked up later.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the details screen of a history entry.
 */
public final class FragmentHostDetailsBinding {
  /**
   * The ScrollView root; every id in bind is searched beneath it, and getRoot returns it
   * unchanged.
   */
  private final ScrollView rootView;

  /**
   * Checked first in bind, so a missing alias is reported even when every other view is missing
   * too.
   */
  public final TextView alias;

  public final TextView status;

  /**
   * Row container paired with host; both are required, so a layout that keeps the text but drops
   * the row still fails bind.
   */
  public final LinearLayout hostLayout;

  public final TextView host;

  public final LinearLayout connectionTypeLayout;

  public final TextView connectionType;

  public final LinearLayout portLayout;

  public final TextView port;

  public final LinearLayout usernameLayout;

  public final TextView username;

  public final LinearLayout passwordLayout;

  public final TextView password;

  public final LinearLayout proxyLayout;

  public final TextView proxy;

  public final LinearLayout localPathLayout;

  public final TextView localPath;

  public final LinearLayout moshCommandLayout;

  public final TextView moshCommand;

  public final LinearLayout environmentVariablesLayout;

  public final TextView environmentVariables;

  public final LinearLayout dateLayout;

  public final TextView date;

  public final LinearLayout connectionTimeLayout;

  public final TextView connectionTime;

  public final LinearLayout errorMessageLayout;

  public final TextView errorMessage;

  /**
   * Parameters follow field order; most are TextView or LinearLayout, so swapping two neighbours
   * of the same type would compile and bind the wrong view, and the call in bind must keep the
   * same order.
   */
  private FragmentHostDetailsBinding(ScrollView rootView,
      TextView alias,
      TextView status,
      LinearLayout hostLayout,
      TextView host,
      LinearLayout connectionTypeLayout,
      TextView connectionType,
      LinearLayout portLayout,
      TextView port,
      LinearLayout usernameLayout,
      TextView username,
      LinearLayout passwordLayout,
      TextView password,
      LinearLayout proxyLayout,
      TextView proxy,
      LinearLayout localPathLayout,
      TextView localPath,
      LinearLayout moshCommandLayout,
      TextView moshCommand,
      LinearLayout environmentVariablesLayout,
      TextView environmentVariables,
      LinearLayout dateLayout,
      TextView date,
      LinearLayout connectionTimeLayout,
      TextView connectionTime,
      LinearLayout errorMessageLayout,
      TextView errorMessage) {
    // Assignment only; no view is touched here, so construction cannot fail once bind has gathered
    // its arguments.
    this.rootView = rootView;
    this.alias = alias;
    this.status = status;
    this.hostLayout = hostLayout;
    this.host = host;
    this.connectionTypeLayout = connectionTypeLayout;
    this.connectionType = connectionType;
    this.portLayout = portLayout;
    this.port = port;
    this.usernameLayout = usernameLayout;
    this.username = username;
    this.passwordLayout = passwordLayout;
    this.password = password;
    this.proxyLayout = proxyLayout;
    this.proxy = proxy;
    this.localPathLayout = localPathLayout;
    this.localPath = localPath;
    this.moshCommandLayout = moshCommandLayout;
    this.moshCommand = moshCommand;
    this.environmentVariablesLayout = environmentVariablesLayout;
    this.environmentVariables = environmentVariables;
    this.dateLayout = dateLayout;
    this.date = date;
    this.connectionTimeLayout = connectionTimeLayout;
    this.connectionTime = connectionTime;
    this.errorMessageLayout = errorMessageLayout;
    this.errorMessage = errorMessage;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentHostDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated against parent for its layout parameters but added only when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_host_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static FragmentHostDetailsBinding bind(View rootView) {
    // Set before each lookup, so a break out of the block leaves the id of the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.alias;
      TextView alias = ViewBindingHelper.findChildViewById(rootView, id);
      if (alias == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindingHelper.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Rows start here: each container is checked before its text, so a row missing both reports
      // the container id.
      id = R.id.host_layout;
      LinearLayout hostLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostLayout == null) {
        break missingId;
      }

      id = R.id.host;
      TextView host = ViewBindingHelper.findChildViewById(rootView, id);
      if (host == null) {
        break missingId;
      }

      id = R.id.connection_type_layout;
      LinearLayout connectionTypeLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectionTypeLayout == null) {
        break missingId;
      }

      id = R.id.connection_type;
      TextView connectionType = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectionType == null) {
        break missingId;
      }

      // If port_layout is absent, alias through connection_type have been found, id is port_layout
      // at the break, and the message names that entry even if port is also missing.
      id = R.id.port_layout;
      LinearLayout portLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      id = R.id.port;
      TextView port = ViewBindingHelper.findChildViewById(rootView, id);
      if (port == null) {
        break missingId;
      }

      id = R.id.username_layout;
      LinearLayout usernameLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindingHelper.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.password_layout;
      LinearLayout passwordLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.password;
      TextView password = ViewBindingHelper.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.proxy_layout;
      LinearLayout proxyLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (proxyLayout == null) {
        break missingId;
      }

      id = R.id.proxy;
      TextView proxy = ViewBindingHelper.findChildViewById(rootView, id);
      if (proxy == null) {
        break missingId;
      }

      id = R.id.local_path_layout;
      LinearLayout localPathLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (localPathLayout == null) {
        break missingId;
      }

      id = R.id.local_path;
      TextView localPath = ViewBindingHelper.findChildViewById(rootView, id);
      if (localPath == null) {
        break missingId;
      }

      id = R.id.mosh_command_layout;
      LinearLayout moshCommandLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (moshCommandLayout == null) {
        break missingId;
      }

      id = R.id.mosh_command;
      TextView moshCommand = ViewBindingHelper.findChildViewById(rootView, id);
      if (moshCommand == null) {
        break missingId;
      }

      id = R.id.environment_variables_layout;
      LinearLayout environmentVariablesLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (environmentVariablesLayout == null) {
        break missingId;
      }

      id = R.id.environment_variables;
      TextView environmentVariables = ViewBindingHelper.findChildViewById(rootView, id);
      if (environmentVariables == null) {
        break missingId;
      }

      id = R.id.date_layout;
      LinearLayout dateLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindingHelper.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.connection_time_layout;
      LinearLayout connectionTimeLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectionTimeLayout == null) {
        break missingId;
      }

      id = R.id.connection_time;
      TextView connectionTime = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectionTime == null) {
        break missingId;
      }

      // Required like every other row; bind has no optional views, so a layout variant without
      // this row cannot be bound.
      id = R.id.error_message_layout;
      LinearLayout errorMessageLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (errorMessageLayout == null) {
        break missingId;
      }

      // Last check; reaching the return below means all twenty-six views exist.
      id = R.id.error_message;
      TextView errorMessage = ViewBindingHelper.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      // The cast needs a ScrollView root; a root of another class throws ClassCastException only
      // after all lookups succeed.
      return new FragmentHostDetailsBinding((ScrollView) rootView,
          alias,
          status,
          hostLayout,
          host,
          connectionTypeLayout,
          connectionType,
          portLayout,
          port,
          usernameLayout,
          username,
          passwordLayout,
          password,
          proxyLayout,
          proxy,
          localPathLayout,
          localPath,
          moshCommandLayout,
          moshCommand,
          environmentVariablesLayout,
          environmentVariables,
          dateLayout,
          date,
          connectionTimeLayout,
          connectionTime,
          errorMessageLayout,
          errorMessage);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name so
    // the message identifies the layout entry, and it throws Resources.NotFoundException for an id
    // unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
