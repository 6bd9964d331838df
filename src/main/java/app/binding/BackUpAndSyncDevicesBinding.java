/*
 * Binds the devices screen layout, either inflated fresh or taken from an existing view. inflate
 * always inflates detached and then optionally adds the root. Both paths end in bind, which looks
 * up the back button, the device list container and the progress bar in that order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the account's devices screen: back, the list of device rows and the progress shown while it loads.
 */
public final class BackUpAndSyncDevicesBinding {
  private final LinearLayout rootView;

  public final ImageButton backButton;

  public final LinearLayout devicesList;

  public final ProgressBar progress;

  private BackUpAndSyncDevicesBinding(LinearLayout rootView, ImageButton backButton, LinearLayout devicesList, ProgressBar progress) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.devicesList = devicesList;
    this.progress = progress;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BackUpAndSyncDevicesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the root take layout params from the
    // parent. A true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.back_up_and_sync_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static BackUpAndSyncDevicesBinding bind(View rootView) {
    int id;
    // Breaking out of this block skips the constructor call and reaches the throw, which turns the
    // last tried id into its resource name, for example the progress bar's when only it is absent.
    missingId: {
      id = R.id.devices_back_button;
      ImageButton backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.devices_list;
      LinearLayout devicesList = ViewBindingHelper.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }

      id = R.id.devices_progress;
      ProgressBar progress = ViewBindingHelper.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new BackUpAndSyncDevicesBinding((LinearLayout) rootView, backButton, devicesList, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
