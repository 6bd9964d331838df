package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the hosts picker panel. The root FrameLayout is also exposed as "container",
 * so both fields refer to the same object.
 */
public final class HostsPickerBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  private HostsPickerBinding(FrameLayout rootView, FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step. If attachToParent is true, parent must not be null, because
   * addView is called on it.
   */
  public static HostsPickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.hosts_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a FrameLayout.
   */
  public static HostsPickerBinding bind(View rootView) {
    FrameLayout container = (FrameLayout) rootView;
    return new HostsPickerBinding(container, container);
  }
}
