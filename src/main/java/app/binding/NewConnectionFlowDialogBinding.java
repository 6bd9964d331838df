/*
 * Binds new_connection_flow_dialog. inflate builds the tree and passes it to bind, which resolves
 * the close button, the retry button, the ConnectionStateView and the FrameLayout step container
 * in that order through ViewBindingHelper.findChildViewById. If any of them is null, control
 * leaves the labeled block and the resource name of the failing id goes into a
 * NullPointerException. Otherwise the root and the four views are stored through the private
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.connection.ConnectionStateView;
import views.ViewBindingHelper;

/**
 * Holds the views of the connection flow dialog: the state line, the step below it and the dialog's buttons.
 */
public final class NewConnectionFlowDialogBinding {
  private final LinearLayout rootView;

  public final MaterialButton closeButton;

  public final MaterialButton retryButton;

  public final ConnectionStateView stateView;

  /**
   * bind only finds this FrameLayout and adds nothing to it.
   */
  public final FrameLayout stepContainer;

  private NewConnectionFlowDialogBinding(LinearLayout rootView, MaterialButton closeButton,
                                         MaterialButton retryButton, ConnectionStateView stateView,
                                         FrameLayout stepContainer) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.retryButton = retryButton;
    this.stateView = stateView;
    this.stepContainer = stepContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NewConnectionFlowDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is used for the root's layout params only; attaching waits for the addView below.
    View root = inflater.inflate(R.layout.new_connection_flow_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static NewConnectionFlowDialogBinding bind(View rootView) {
    // Set before each lookup and read by the throw, so it names the one view that was missing.
    int id;
    missingId: {
      id = R.id.close_button;
      MaterialButton closeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.retry_button;
      MaterialButton retryButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.state_view;
      ConnectionStateView stateView = ViewBindingHelper.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.step_container;
      FrameLayout stepContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (stepContainer == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other root type makes this cast throw
      // ClassCastException.
      return new NewConnectionFlowDialogBinding((LinearLayout) rootView, closeButton, retryButton,
          stateView, stepContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
