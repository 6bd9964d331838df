/*
 * Binds a public_key_list_user row to its completed icon, device count text, key progress bar and
 * user name. inflate creates the row unattached and optionally adds it to the parent. bind
 * resolves the four children in order and throws for the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.KeysProgressBar;
import views.ViewBindingHelper;

/**
 * Holds the views of a team member's row of the multi-key screen: the email, the device count and how many devices sent their key.
 */
public final class UserItemBinding {
  private final LinearLayout rootView;

  public final ImageView completedIcon;

  public final TextView deviceCount;

  public final KeysProgressBar keysProgress;

  public final TextView userName;

  private UserItemBinding(LinearLayout rootView, ImageView completedIcon, TextView deviceCount, KeysProgressBar keysProgress, TextView userName) {
    this.rootView = rootView;
    this.completedIcon = completedIcon;
    this.deviceCount = deviceCount;
    this.keysProgress = keysProgress;
    this.userName = userName;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static UserItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false returns the row's own root, which bind casts to LinearLayout;
    // with inflate's attach flag set, the parent would be returned instead.
    View root = inflater.inflate(R.layout.public_key_list_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static UserItemBinding bind(View rootView) {
    // The last id tried. For a row lacking both keys_progress and user_name, the search stops at
    // keys_progress and only that id is named.
    int id;
    missingId: {
      id = R.id.completed_icon;
      ImageView completedIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (completedIcon == null) {
        break missingId;
      }

      id = R.id.device_count;
      TextView deviceCount = ViewBindingHelper.findChildViewById(rootView, id);
      if (deviceCount == null) {
        break missingId;
      }

      id = R.id.keys_progress;
      KeysProgressBar keysProgress = ViewBindingHelper.findChildViewById(rootView, id);
      if (keysProgress == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindingHelper.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null, so every public field is set.
      return new UserItemBinding((LinearLayout) rootView, completedIcon, deviceCount, keysProgress, userName);
    }
    // getResourceName yields the package:type/name form; an id unknown to the resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
