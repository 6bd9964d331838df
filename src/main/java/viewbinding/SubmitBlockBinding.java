package viewbinding;

import android.view.View;
import android.widget.FrameLayout;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the button of the submit block that the password step of signing in again includes.
 */
public final class SubmitBlockBinding {
  private final FrameLayout rootView;

  public final MaterialButton submitButton;

  private SubmitBlockBinding(FrameLayout rootView, MaterialButton submitButton) {
    this.rootView = rootView;
    this.submitButton = submitButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static SubmitBlockBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.submit_button;
      MaterialButton submitButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new SubmitBlockBinding((FrameLayout) rootView, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
