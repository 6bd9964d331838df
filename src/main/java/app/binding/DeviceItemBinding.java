/*
 * Wraps the public_key_list_device layout: a LinearLayout root with two TextViews, device_date and
 * device_name. inflate builds the tree and passes its root to bind. bind looks up both children in
 * turn and returns a binding only if each is found.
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
 * Holds the views of a device's row of the multi-key screen: its name and when its key was made.
 */
public final class DeviceItemBinding {
  private final LinearLayout rootView;

  public final TextView deviceDate;

  public final TextView deviceName;

  private DeviceItemBinding(LinearLayout rootView, TextView deviceDate, TextView deviceName) {
    this.rootView = rootView;
    this.deviceDate = deviceDate;
    this.deviceName = deviceName;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DeviceItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.public_key_list_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static DeviceItemBinding bind(View rootView) {
    int id;
    // Lookups run in order, date then name. Each one assigns id before searching, so if
    // device_date is found but device_name is not, the break leaves id at R.id.device_name and the
    // message names that view.
    missingId: {
      id = R.id.device_date;
      TextView deviceDate = ViewBindingHelper.findChildViewById(rootView, id);
      if (deviceDate == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindingHelper.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DeviceItemBinding((LinearLayout) rootView, deviceDate, deviceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
