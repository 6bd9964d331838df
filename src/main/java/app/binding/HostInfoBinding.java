/*
 * Binds the connection_flow_host_info layout. inflate creates the tree, and bind looks up two
 * buttons, a ScrollView and a TextView in a fixed order, then passes them with the LinearLayout
 * root to the constructor. A missing view stops bind with a NullPointerException naming the first
 * one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the connection flow's step that shows the connection's log.
 */
public final class HostInfoBinding {
  private final LinearLayout rootView;

  public final MaterialButton continueButton;

  public final MaterialButton editHostButton;

  public final ScrollView logsScrollView;

  public final TextView logsText;

  private HostInfoBinding(LinearLayout rootView, MaterialButton continueButton,
                          MaterialButton editHostButton, ScrollView logsScrollView,
                          TextView logsText) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.editHostButton = editHostButton;
    this.logsScrollView = logsScrollView;
    this.logsText = logsText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true the root is added through addView, so parent must then be non-null.
   * Passing false to the inflater keeps the returned view the layout's own root rather than the
   * parent.
   */
  public static HostInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.connection_flow_host_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static HostInfoBinding bind(View rootView) {
    // After a break, id still holds the ID that failed. For example, if the scroll view is absent,
    // id is R.id.logs_scroll_view, logs_text is never looked up, and the message names
    // logs_scroll_view.
    int id;
    missingId: {
      id = R.id.continue_button;
      MaterialButton continueButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.edit_host_button;
      MaterialButton editHostButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (editHostButton == null) {
        break missingId;
      }

      id = R.id.logs_scroll_view;
      ScrollView logsScrollView = ViewBindingHelper.findChildViewById(rootView, id);
      if (logsScrollView == null) {
        break missingId;
      }

      id = R.id.logs_text;
      TextView logsText = ViewBindingHelper.findChildViewById(rootView, id);
      if (logsText == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the LinearLayout cast throws
      // ClassCastException for any other root type.
      return new HostInfoBinding((LinearLayout) rootView, continueButton, editHostButton,
          logsScrollView, logsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
