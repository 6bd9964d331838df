/*
 * Wraps a layout whose root is a single TextView, so binding needs no child lookups and has no
 * missing-view case.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;

/**
 * Holds the connection flow's biometric approval step: a line that asks for the approval.
 */
public final class BiometricBinding {
  private final TextView rootView;

  private BiometricBinding(TextView rootView) {
    this.rootView = rootView;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static BiometricBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated detached and added by hand only when asked.
    View root = inflater.inflate(R.layout.connection_flow_biometric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BiometricBinding bind(View rootView) {
    // Throws ClassCastException when the root is not a TextView.
    return new BiometricBinding((TextView) rootView);
  }
}
