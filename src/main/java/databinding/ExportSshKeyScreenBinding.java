/*
 * Binds export_ssh_key_screen, a LinearLayout with a done button, host title, progress bar, result
 * text and an included toolbar. inflate builds the tree and calls bind, which checks the required
 * ids one after another inside a labeled block. The first null breaks out with id still set to
 * that view, and the shared tail turns it into the exception message. Only when all five are found
 * is the toolbar wrapped and the binding constructed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the screen that sends an SSH key's public key to a host: the host, the progress and the outcome.
 */
public final class ExportSshKeyScreenBinding {
  private final LinearLayout rootView;

  public final MaterialButton doneButton;

  public final TextView hostTitle;

  public final ProgressBar progress;

  public final TextView resultText;

  /**
   * Nested binding for the included toolbar, built from the toolbar_layout view rather than kept
   * as a bare view.
   */
  public final ActionToolbarBinding toolbarLayout;

  private ExportSshKeyScreenBinding(LinearLayout rootView, MaterialButton doneButton, TextView hostTitle, ProgressBar progress, TextView resultText, ActionToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.hostTitle = hostTitle;
    this.progress = progress;
    this.resultText = resultText;
    this.toolbarLayout = toolbarLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ExportSshKeyScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take its layout parameters from
    // it, while the add stays under this method's control; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.export_ssh_key_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static ExportSshKeyScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.export_key_done_button;
      MaterialButton doneButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.export_key_host_title;
      TextView hostTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (hostTitle == null) {
        break missingId;
      }

      id = R.id.export_key_progress;
      ProgressBar progress = ViewBindingHelper.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.export_key_result_text;
      TextView resultText = ViewBindingHelper.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so ActionToolbarBinding.bind is never
      // handed a missing view.
      ActionToolbarBinding binding_toolbarLayout = ActionToolbarBinding.bind(toolbarLayout);

      return new ExportSshKeyScreenBinding((LinearLayout) rootView, doneButton, hostTitle, progress, resultText, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
