/*
 * Wraps the device_row layout: a LinearLayout root holding two TextViews for a device's name and
 * info and a MaterialButton for signing out. inflate builds the tree and defers to bind, which
 * resolves the three children in a fixed order and stops at the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of a row of the account's devices screen: the device's name, what it is, and its sign-out button.
 */
public final class DeviceRowBinding {
  private final LinearLayout rootView;

  public final TextView deviceInfo;

  public final TextView deviceName;

  /**
   * Only exposed here; this class sets no listener on it.
   */
  public final MaterialButton signOutButton;

  private DeviceRowBinding(LinearLayout rootView, TextView deviceInfo, TextView deviceName, MaterialButton signOutButton) {
    this.rootView = rootView;
    this.deviceInfo = deviceInfo;
    this.deviceName = deviceName;
    this.signOutButton = signOutButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DeviceRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly below.
    View root = inflater.inflate(R.layout.device_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static DeviceRowBinding bind(View rootView) {
    int id;
    // Checks run in the order info, name, sign-out. A null from any lookup breaks to the throw
    // with id naming that view, so a layout missing both the name and the button reports only the
    // name.
    missingId: {
      id = R.id.device_row_info;
      TextView deviceInfo = ViewBindingHelper.findChildViewById(rootView, id);
      if (deviceInfo == null) {
        break missingId;
      }

      id = R.id.device_row_name;
      TextView deviceName = ViewBindingHelper.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_row_sign_out;
      MaterialButton signOutButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      return new DeviceRowBinding((LinearLayout) rootView, deviceInfo, deviceName, signOutButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
